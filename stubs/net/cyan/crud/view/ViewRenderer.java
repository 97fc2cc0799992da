// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.PageClass;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.language.Language;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.ToString;
import net.cyan.crud.util.Expressions;
import net.cyan.crud.util.ValueGetter;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCheckbox;
import net.cyan.crud.view.components.CCheckboxGroup;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CImage;
import net.cyan.crud.view.components.CInput;
import net.cyan.crud.view.components.CLabel;
import net.cyan.crud.view.components.CMenuButton;
import net.cyan.crud.view.components.CMenuItem;
import net.cyan.crud.view.components.CRadioGroup;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.crud.view.components.ConditionComponent;

/**
 * Renders a crud view object as plain HTML. A view with columns is a table page: a form of its
 * conditions (the crud's fields), its buttons, a table of the crud's current page (loaded through the
 * crud's {@code loadPage} when not loaded yet), one checkbox per row named "keys", cells evaluated from
 * the columns' field expressions, row components with their {@code ${...}} templates filled from the
 * record ({@code ${key$}} is the row's key) and a pager. A tree view of a tree crud is a nested list. A
 * view with items is a list of links. Any other view is a form of its components bound to the crud's
 * entity ("entity.x"; "this.x" names the crud's own field), posted to the crud's save. The page's small
 * script gives the standard actions (query, add, show, duplicate, deleteAll, save, ok, cancel, exp,
 * showSortList, closeWindow) over the crud's url.
 */
public final class ViewRenderer
{
    private static final int MAX_TREE_NODES = 500;

    private ViewRenderer()
    {
    }

    /**
     * Renders the view of the crud it belongs to (its getCrud()).
     */
    public static String render(Object view) throws Exception
    {
        return render(view, get(view, "crud"));
    }

    /**
     * Renders a view of the crud (the crud may be null).
     */
    public static String render(Object view, Object crud) throws Exception
    {
        if (view == null)
            return "";
        if (crud != null && get(view, "crud") == null && find(view, "setCrud", 1) != null)
            invoke(view, "setCrud", crud);
        StringBuilder html = new StringBuilder("<div class=\"crud-view\">\n");
        String title = str(first(get(view, "pageTitle"), get(view, "title")));
        if (title != null && !title.isEmpty())
            html.append("<h2>").append(escape(title)).append("</h2>\n");
        String remark = str(get(view, "remark"));
        if (remark != null && !remark.isEmpty())
            html.append("<p class=\"remark\">").append(escape(remark)).append("</p>\n");

        if (has(view, "items") && !has(view, "columns"))
            switchItems(html, list(get(view, "items")));
        else if (has(view, "columns"))
            table(html, view, crud);
        else if (crud != null && find(crud, "getRoot", 0) != null && !isForm(crud))
        {
            conditions(html, view, crud);
            buttons(html, view, crud);
            try
            {
                tree(html, crud, null, null);
            }
            catch (Exception ex)
            {
                html.append("<p class=\"error\">").append(escape(message(ex))).append("</p>\n");
            }
        }
        else if (!isForm(crud) && find(crud, "loadPage", 1) != null && view.getClass().getSimpleName().contains("List"))
            table(html, view, crud);
        else
            form(html, view, crud);
        html.append(script(crud, view)).append("</div>\n");
        return html.toString();
    }

    // ---------------------------------------------------------------- table

    private static boolean isForm(Object crud)
    {
        Object action = get(crud, "action");
        return "show".equals(action) || "add".equals(action) || "duplicate".equals(action);
    }

    /**
     * A left crud the page made with "new" gets its injections (an {@code @Inject} field still empty).
     */
    private static void injectIfNew(Object crud) throws Exception
    {
        for (Class<?> c = crud.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getAnnotation(net.cyan.nest.annotation.Inject.class) == null
                        || java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                if (f.get(crud) == null)
                {
                    net.cyan.nest.BeanContainer.getContainer().inject(crud);
                    return;
                }
            }
        }
    }

    private static void table(StringBuilder html, Object view, Object crud) throws Exception
    {
        Object left = get(view, "left");
        String leftField = str(get(view, "field"));
        if (left != null)
        {
            html.append("<table class=\"crud-complex\"><tr><td valign=\"top\" class=\"crud-left\">\n");
            try
            {
                injectIfNew(left);
                tree(html, left, leftField, crud);
            }
            catch (Exception ex)
            {
                html.append("<p class=\"error\">").append(escape(message(ex))).append("</p>");
            }
            html.append("</td><td valign=\"top\">\n");
        }
        boolean sorting = "showSortList".equals(get(crud, "action"));
        if (sorting)
        {
            // the sort list: the records in their order, moved with up/down and stored by the crud's sort
            html.append("<form id=\"crud$query\">");
            params(html, crud, new ArrayList<String>());
            html.append("</form>\n<div class=\"crud-buttons\"><button type=\"button\" onclick=\"up()\">上移</button> "
                    + "<button type=\"button\" onclick=\"down()\">下移</button> "
                    + "<button type=\"button\" onclick=\"cancel()\">返回</button></div>\n");
        }
        else
        {
            conditions(html, view, crud);
            buttons(html, view, crud);
        }
        for (Object top : list(get(view, "tops")))
            html.append("<div class=\"top\">").append(top).append("</div>\n");

        List<?> records = Collections.emptyList();
        String error = null;
        try
        {
            records = records(crud);
        }
        catch (Exception ex)
        {
            error = message(ex);
        }

        List<BaseColumn> leaves = new ArrayList<BaseColumn>();
        List<String> titles = new ArrayList<String>();
        List<?> columns = list(get(view, "columns"));
        for (Object column : columns)
            flatten((Column) column, null, leaves, titles, false);
        boolean checkbox = sorting || Boolean.TRUE.equals(get(view, "hasCheckbox"));
        String checkable = str(get(view, "checkable"));
        if (checkable != null && checkable.startsWith("${") && checkable.endsWith("}"))
            checkable = checkable.substring(2, checkable.length() - 1);
        String checkName = str(get(view, "checkBoxName"));

        boolean showable = showable(crud);
        html.append("<table class=\"crud-list\" border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n<thead>");
        header(html, columns, checkbox, crud);
        html.append("</thead>\n<tbody>\n");
        for (Object record : records)
        {
            Object key = key(crud, record);
            html.append(key == null ? "<tr>" : "<tr data-key=\"" + escape(DataConvert.getValueString(key)) + "\""
                    + (showable ? " ondblclick=\"" + escape("show(" + js(key) + ",'')") + "\" title=\"双击打开\"" : "")
                    + ">");
            if (checkbox)
            {
                html.append("<td>");
                if (checkable == null || Expressions.isTrue(eval(checkable, record, crud, key)))
                    html.append("<input type=\"checkbox\" name=\"").append(checkName == null ? "keys" : escape(checkName))
                            .append("\" value=\"").append(escape(DataConvert.getValueString(key))).append("\">");
                html.append("</td>");
            }
            if (leaves.isEmpty())
                html.append("<td>").append(escape(crud instanceof ToString ? str(invoke(crud, "toString", record))
                        : String.valueOf(record))).append("</td>");
            for (BaseColumn column : leaves)
            {
                html.append("<td").append(column.getAlign() == null ? "" : " align=\"" + column.getAlign() + "\"")
                        .append(">");
                try
                {
                    html.append(cell(column, record, crud, key));
                }
                catch (Exception ex)
                {
                    // a cell whose expression cannot be evaluated on this record stays empty
                }
                html.append("</td>");
            }
            html.append("</tr>\n");
        }
        html.append("</tbody>\n</table>\n");
        if (error != null)
            html.append("<p class=\"error\">").append(escape(error)).append("</p>\n");
        pager(html, crud, records.size());
        if (left != null)
            html.append("</td></tr></table>\n");
    }

    /**
     * Whether a row of the crud opens its record: the crud shows one (a show(key, forward) method) and has a
     * view to show it in (its createShowView gives one, or needs a record to make it, or its show forwards to a view).
     */
    private static boolean showable(Object crud)
    {
        Method show = find(crud, "show", 2);
        if (show == null)
            return false;
        if (show.getAnnotation(net.cyan.arachne.annotation.Forward.class) != null
                || show.getAnnotation(net.cyan.arachne.annotation.Forwards.class) != null)
            return true;
        for (Class<?> c = crud.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            try
            {
                Method m = c.getDeclaredMethod("createShowView");
                m.setAccessible(true);
                return m.invoke(crud) != null;
            }
            catch (NoSuchMethodException ex)
            {
                // declared higher up
            }
            catch (Exception ex)
            {
                return true;
            }
        }
        return true;
    }

    /**
     * The crud's current page of records, loaded first when not loaded yet.
     */
    private static List<?> records(Object crud) throws Exception
    {
        if (crud == null)
            return Collections.emptyList();
        Object list = get(crud, "list");
        if (list == null && find(crud, "loadPage", 1) != null)
        {
            Object pageNo = get(crud, "pageNo");
            invoke(crud, "loadPage", pageNo instanceof Integer && (Integer) pageNo > 0 ? pageNo : 1);
            list = get(crud, "list");
        }
        return list(list);
    }

    private static void header(StringBuilder html, List<?> columns, boolean checkbox, Object crud)
    {
        Object orderBy = get(crud, "orderBy");
        String base = url(crud) + "/showList?" + query("orderBy.name").replaceAll("(^|&)orderBy\\.type=[^&]*&", "$1");
        boolean groups = false;
        for (Object c : columns)
            groups |= c instanceof ColumnGroup;
        String span = groups ? " rowspan=\"2\"" : "";
        StringBuilder second = new StringBuilder();
        html.append("<tr>");
        if (checkbox)
            html.append("<th").append(span).append("><input type=\"checkbox\" onclick=\"crud$checkAll(this)\"></th>");
        for (Object c : columns)
        {
            if (c instanceof ColumnGroup)
            {
                List<BaseColumn> leaves = new ArrayList<BaseColumn>();
                flatten((Column) c, null, leaves, new ArrayList<String>(), false);
                html.append("<th colspan=\"").append(leaves.size()).append("\">").append(escape(((Column) c).getTitle()))
                        .append("</th>");
                for (BaseColumn leaf : leaves)
                    second.append("<th>").append(escape(leaf.getTitle())).append("</th>");
            }
            else if (c instanceof BaseColumn && !((BaseColumn) c).isHidden())
            {
                BaseColumn column = (BaseColumn) c;
                html.append("<th").append(span).append(column.getWidth() == null ? "" :
                        " width=\"" + escape(column.getWidth()) + "\"").append(">");
                String field = orderField(column);
                Object entityType = get(crud, "entityType");
                if (field == null || crud == null || !has(crud, "orderBy")
                        || entityType instanceof Class && propertyType((Class<?>) entityType, field) == null)
                    html.append(escape(column.getTitle()));
                else
                {
                    boolean asc = orderBy != null && field.equals(get(orderBy, "name"))
                            && "asc".equals(String.valueOf(get(orderBy, "type")));
                    html.append("<a href=\"").append(escape(base + "orderBy.name=" + encode(field) + "&orderBy.type="
                            + (asc ? "desc" : "asc"))).append("\">").append(escape(column.getTitle())).append("</a>");
                }
                html.append("</th>");
            }
        }
        html.append("</tr>\n");
        if (groups)
            html.append("<tr>").append(second).append("</tr>\n");
    }

    /**
     * The field a column sorts on: its order field, else a field cell's plain property path.
     */
    private static String orderField(BaseColumn column)
    {
        if (column.getOrderFiled() != null)
            return column.getOrderFiled();
        if (!(column.getCell() instanceof FieldCell) || !((FieldCell<?>) column.getCell()).isOrderable())
            return null;
        FieldCell<?> cell = (FieldCell<?>) column.getCell();
        String field = cell.getOrderField() != null ? cell.getOrderField() : cell.getField();
        return field.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*") ? field : null;
    }

    /**
     * Collects the shown columns under a column (itself, or a group's columns) with their titles
     * ("group child" for a group's columns); for an export, columns of components are left out.
     */
    public static void flatten(Column column, String prefix, List<BaseColumn> leaves, List<String> titles,
                               boolean export)
    {
        if (column instanceof ColumnGroup)
        {
            String p = prefix == null ? column.getTitle() : prefix + " " + column.getTitle();
            for (Column c : ((ColumnGroup) column).getColumns())
                flatten(c, p, leaves, titles, export);
            return;
        }
        if (!(column instanceof BaseColumn) || ((BaseColumn) column).isHidden())
            return;
        BaseColumn c = (BaseColumn) column;
        if (export && c.getCell() instanceof Component)
            return;
        leaves.add(c);
        titles.add(prefix == null ? c.getTitle() : prefix + " " + c.getTitle());
    }

    /**
     * The html of a column's cell for a record: a cell displayer's text (escaped for field cells), a
     * component, or the value of an object column's expression.
     */
    public static String cell(BaseColumn column, Object record, Object crud, Object key) throws Exception
    {
        if (column.getDisplay() != null && !Expressions.isTrue(fill(column.getDisplay(), record, crud, key)))
            return "";
        Object cell = column.getCell();
        if (column instanceof ObjectColumn)
        {
            Object value = eval(((ObjectColumn) column).getExpression(), record, crud, key);
            return value instanceof Component ? component((Component) value, record, crud, key)
                    : escape(DataConvert.toString(value));
        }
        if (cell instanceof FieldCell)
        {
            FieldCell<?> field = (FieldCell<?>) cell;
            if (field.getFormat() == null && field.getUnit() == null && !(cell instanceof EnumCell))
                return escape(DataConvert.toString(eval(field.getField(), record, crud, key)));
            return escape(field.display(record));
        }
        if (cell instanceof CellDisplayer)
            return DataConvert.toString(((CellDisplayer) cell).display(record));
        if (cell instanceof Component)
            return component((Component) cell, record, crud, key);
        if (cell instanceof String)
            return escape(DataConvert.toString(eval((String) cell, record, crud, key)));
        return "";
    }

    private static void pager(StringBuilder html, Object crud, int shown)
    {
        Object total = get(crud, "totalCount");
        Object pageNo = get(crud, "pageNo");
        Object pageSize = get(crud, "pageSize");
        if (!(total instanceof Integer) || !(pageNo instanceof Integer) || !(pageSize instanceof Integer))
            return;
        int count = Math.max((Integer) total, shown);
        int size = (Integer) pageSize;
        int page = Math.max((Integer) pageNo, 1);
        int pages = size <= 0 || (Integer) pageNo < 0 ? 1 : Math.max(1, (count + size - 1) / size);
        html.append("<div class=\"pager\">共 ").append(count).append(" 条，第 ").append(page).append('/')
                .append(pages).append(" 页");
        String base = url(crud) + "/showList?" + query("pageNo");
        if (page > 1)
            html.append(" <a href=\"").append(escape(base + "pageNo=1")).append("\">首页</a> <a href=\"")
                    .append(escape(base + "pageNo=" + (page - 1))).append("\">上一页</a>");
        if (page < pages)
            html.append(" <a href=\"").append(escape(base + "pageNo=" + (page + 1))).append("\">下一页</a> <a href=\"")
                    .append(escape(base + "pageNo=" + pages)).append("\">末页</a>");
        html.append("</div>\n");
    }

    /**
     * The request's parameters except the named one, as "a=1&amp;b=2&amp;" (not escaped).
     */
    private static String query(String except)
    {
        RequestContext context = RequestContext.getContext();
        HttpServletRequest request = context == null ? null : context.getRequest();
        StringBuilder q = new StringBuilder();
        if (request == null)
            return "";
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
        {
            if (e.getKey().equals(except))
                continue;
            for (String v : e.getValue())
                q.append(encode(e.getKey())).append('=').append(encode(v)).append('&');
        }
        return q.toString();
    }

    // ---------------------------------------------------------------- conditions, buttons, tree

    private static void conditions(StringBuilder html, Object view, Object crud) throws Exception
    {
        List<?> fields = list(get(view, "fields"));
        html.append("<form id=\"crud$query\" method=\"get\" action=\"").append(escape(url(crud)))
                .append("/showList\" class=\"crud-conditions\">\n");
        String leftField = get(view, "left") == null ? null : str(get(view, "field"));
        List<String> shown = new ArrayList<String>();
        if (leftField != null && get(crud, leftField) != null)
        {
            shown.add(leftField);
            html.append("<input type=\"hidden\" class=\"crud-param\" name=\"").append(escape(leftField))
                    .append("\" value=\"").append(escape(DataConvert.getValueString(get(crud, leftField)))).append("\">\n");
        }
        for (Object field : fields)
        {
            html.append("<label>").append(escape(str(get(field, "label")))).append(" ");
            for (Object c : list(get(field, "components")))
            {
                if (c instanceof CData)
                    shown.add(name(((CData) c).getField(), crud, null));
                html.append(input((Component) c, crud, null, null)).append(' ');
            }
            html.append("</label>\n");
        }
        params(html, crud, shown);
        html.append("<input type=\"hidden\" name=\"pageNo\" value=\"1\">\n</form>\n");
    }

    private static void buttons(StringBuilder html, Object view, Object crud) throws Exception
    {
        List<?> buttons = list(get(view, "buttons"));
        if (buttons.isEmpty())
            return;
        html.append("<div class=\"crud-buttons\">");
        for (Object b : buttons)
            html.append(component((Component) b, crud, crud, null)).append(' ');
        html.append("</div>\n");
    }

    /**
     * A tree crud's nodes as nested lists: links that select the node for a list's field (field given),
     * or checkboxes with links showing the node.
     */
    private static void tree(StringBuilder html, Object treeCrud, String field, Object listCrud) throws Exception
    {
        Object view = null;
        try
        {
            view = invoke(treeCrud, "getView");
        }
        catch (Exception ex)
        {
            // a tree without a view is still shown
        }
        int[] count = {0};
        if (find(treeCrud, "getRoot", 0) == null)
        {
            // a list crud on the left (SelectableListView): its records as the nodes
            html.append("<ul class=\"crud-tree\">\n");
            for (Object record : records(treeCrud))
                node(html, treeCrud, record, field, listCrud, 0, count);
            html.append("</ul>\n");
            return;
        }
        Object root = invoke(treeCrud, "getRoot");
        html.append("<ul class=\"crud-tree\">\n");
        if (root != null && (view == null || !Boolean.FALSE.equals(get(view, "rootVisible")) || field != null))
            node(html, treeCrud, root, field, listCrud, 0, count);
        else if (root != null)
        {
            for (Object child : list(invoke(treeCrud, "getChildren", invoke(treeCrud, "getKey", root))))
                node(html, treeCrud, child, field, listCrud, 0, count);
        }
        html.append("</ul>\n");
    }

    private static void node(StringBuilder html, Object crud, Object node, String field, Object listCrud, int depth,
                             int[] count) throws Exception
    {
        if (count[0]++ >= MAX_TREE_NODES)
            return;
        Object key = invoke(crud, "getKey", node);
        String text = crud instanceof ToString ? str(invoke(crud, "toString", node)) : String.valueOf(node);
        String k = DataConvert.getValueString(key);
        html.append("<li>");
        if (field != null)
        {
            String href = url(listCrud) + "/showList?" + query(field).replaceAll("(^|&)pageNo=[^&]*&", "$1")
                    + encode(field) + "=" + encode(k);
            boolean selected = key != null && Expressions.same(key, get(listCrud, field));
            html.append("<a href=\"").append(escape(href)).append("\">").append(selected ? "<b>" : "")
                    .append(escape(text)).append(selected ? "</b>" : "").append("</a>");
        }
        else if (find(crud, "show", 2) == null)
            html.append(escape(text));
        else
        {
            html.append("<input type=\"checkbox\" name=\"keys\" value=\"").append(escape(k)).append("\"> ")
                    .append("<a href=\"javascript:void(0)\" onclick=\"").append(escape("show(" + js(key) + ",'')"))
                    .append("\">").append(escape(text)).append("</a>");
        }
        if (depth < 6 && key != null && find(crud, "getChildren", 1) != null)
        {
            List<?> children = list(invoke(crud, "getChildren", key));
            if (!children.isEmpty())
            {
                html.append("\n<ul>\n");
                for (Object child : children)
                    node(html, crud, child, field, listCrud, depth + 1, count);
                html.append("</ul>\n");
            }
        }
        html.append("</li>\n");
    }

    private static void switchItems(StringBuilder html, List<?> items)
    {
        html.append("<ul class=\"crud-switch\">\n");
        for (Object item : items)
        {
            String href = str(get(item, "url"));
            if (href != null && href.startsWith("/"))
                href = contextPath() + href;
            html.append("<li><a href=\"").append(escape(href)).append("\">")
                    .append(Boolean.TRUE.equals(get(item, "selected")) ? "<b>" + escape(str(get(item, "title"))) + "</b>"
                            : escape(str(get(item, "title")))).append("</a></li>\n");
        }
        html.append("</ul>\n");
    }

    // ---------------------------------------------------------------- form

    private static void form(StringBuilder html, Object view, Object crud) throws Exception
    {
        Object entity = get(crud, "entity");
        boolean file = false;
        StringBuilder rows = new StringBuilder();
        List<String> names = new ArrayList<String>();
        for (Object field : list(get(view, "fields")))
        {
            rows.append("<tr><th align=\"right\">").append(escape(str(get(field, "label"))))
                    .append(Boolean.TRUE.equals(get(field, "required")) ? " *" : "").append("</th><td>");
            for (Object c : list(get(field, "components")))
            {
                file |= c instanceof CFile;
                if (c instanceof CData)
                    names.add(name(((CData) c).getField(), crud, entity));
                rows.append(input((Component) c, crud, entity, null)).append(' ');
            }
            rows.append("</td></tr>\n");
        }
        html.append("<form id=\"crud$form\" method=\"post\" action=\"").append(escape(url(crud))).append("/save\"")
                .append(file ? " enctype=\"multipart/form-data\"" : "").append(" onsubmit=\"save();return false;\">\n");
        params(html, crud, names);
        Object isNew = get(crud, "new$");
        if (isNew != null)
            html.append("<input type=\"hidden\" name=\"new$\" value=\"").append(isNew).append("\">\n");
        if (entity != null)
        {
            try
            {
                for (String key : CrudConfig.getPersistenceDialect().getKeyFields(entity.getClass()))
                {
                    Object value = BeanUtils.getValue(entity, key);
                    if (value != null && !names.contains("entity." + key))
                        html.append("<input type=\"hidden\" name=\"entity.").append(escape(key)).append("\" value=\"")
                                .append(escape(DataConvert.getValueString(value))).append("\">\n");
                }
            }
            catch (Exception ex)
            {
                // not a mapped entity: no key fields to keep
            }
        }
        html.append("<table class=\"crud-form\">\n").append(rows).append("</table>\n");
        html.append("<div class=\"crud-buttons\">");
        for (Object b : list(get(view, "buttons")))
            html.append(component((Component) b, crud, crud, null)).append(' ');
        html.append("</div>\n</form>\n");
    }

    /**
     * The request name of a component's field: "this.x" is the crud's x, "entity.x" stays, any other is
     * the entity's when there is an entity with that property, else the crud's.
     */
    private static String name(String field, Object crud, Object entity)
    {
        if (field == null)
            return "";
        if (field.startsWith("this."))
            return field.substring(5);
        if (entity == null || field.startsWith("entity."))
            return field;
        String first = field.split("\\.", 2)[0];
        if (BeanUtils.getProperty(entity.getClass(), first) != null
                || crud == null || BeanUtils.getProperty(crud.getClass(), first) == null)
            return "entity." + field;
        return field;
    }

    /**
     * An input component bound to its field (its value read from the crud), or another component.
     */
    private static String input(Component c, Object crud, Object entity, Object key) throws Exception
    {
        if (!(c instanceof CData))
            return component(c, entity != null ? entity : crud, crud, key);
        CData data = (CData) c;
        String name = name(data.getField(), crud, entity);
        Object value = null;
        Class<?> type = null;
        try
        {
            value = BeanUtils.getValue(crud, name);
            type = propertyType(crud, name);
        }
        catch (Exception ex)
        {
            // a path through a missing bean shows empty
        }
        String attrs = attributes(c);
        String n = escape(name);
        StringBuilder html = new StringBuilder();
        if (c instanceof CTextArea)
            return html.append("<textarea name=\"").append(n).append('"').append(attrs).append('>')
                    .append(escape(DataConvert.toString(value))).append("</textarea>").toString();
        if (c instanceof CFile)
            return "<input type=\"file\" name=\"" + n + "\"" + attrs + ">";
        if (c instanceof CCheckbox)
            return "<input type=\"checkbox\" name=\"" + n + "\" value=\"true\"" + (Expressions.isTrue(value) ? " checked" : "")
                    + attrs + ">";
        List<Object[]> items = null;
        if (c instanceof CCombox)
            items = items(((CCombox) c).getItems(), type, null);
        else if (c instanceof CRadioGroup)
            items = items(((CRadioGroup) c).getItems(), type, null);
        else if (c instanceof CCheckboxGroup)
        {
            // the options its page's @Select method gives, else its enum's constants
            Object[] select = select(crud, name);
            items = select == null ? null : selectItems(select[0], (net.cyan.arachne.annotation.Select) select[1], name);
            if (items == null)
                items = items(null, type != null && type.isArray() ? type.getComponentType() : type, null);
        }
        boolean choice = c instanceof CCombox;
        boolean several = type != null && (type.isArray() || Collection.class.isAssignableFrom(type));
        Object text = c.getProperties().get("text");
        if (items == null && (c.getClass() == CData.class || c.getClass() == CInput.class)
                && !"true".equals(String.valueOf(c.getProperties().get("readOnly"))))
        {
            // a plain field chooses among what its page's @Select method gives: options, a tree model's nodes, a
            // selector's items (searched by its queryItems); else its enum's constants or yes and no
            Object[] select = select(crud, name);
            Object options = select == null ? null : select[0];
            try
            {
                if (options instanceof AbstractPageTreeModel)
                    return treeModel((AbstractPageTreeModel<?>) options, name, value, !several, attrs);
            }
            catch (Exception ex)
            {
                // a tree that cannot be built here leaves the plain input
            }
            if (options != null && find(options, "queryItems", 1) != null
                    && BeanUtils.getRealClass(options.getClass()).getAnnotation(Service.class) != null)
                return selector(name, value, several, attrs, pageUrl(options.getClass()) + "/queryItems", text,
                        entity != null ? entity : crud, crud);
            items = select == null ? null : selectItems(options, (net.cyan.arachne.annotation.Select) select[1], name);
            // offered again by the crud's selectOptions when another value of the form changes
            attrs += select == null || !(crud instanceof net.cyan.crud.Crud) ? "" : " data-select";
            if (items == null && type != null && (type.isEnum() || type == Boolean.class || type == boolean.class))
                items = items(null, type, null);
            choice = items != null && !several;
        }
        if ((items == null || items.isEmpty() && !choice) && value != null && text != null
                && "true".equals(String.valueOf(c.getProperties().get("readOnly"))))
        {
            // a read-only field shows its value's text (e.g. a chosen user's name) and keeps the value
            String shown = fill(text.toString(), entity != null ? entity : crud, crud, null);
            if (!shown.isEmpty())
                return "<input type=\"hidden\" name=\"" + n + "\" value=\"" + escape(DataConvert.getValueString(value))
                        + "\"><input type=\"text\" value=\"" + escape(shown) + "\" readonly>";
        }
        if (items == null || items.isEmpty() && !choice)
            return "<input type=\"text\" name=\"" + n + "\" value=\"" + escape(DataConvert.toString(value)) + "\"" + attrs + ">";
        if (choice && "true".equals(String.valueOf(c.getProperties().get("editable"))))
        {
            // an editable choice also takes a value typed in
            html.append("<input type=\"text\" name=\"").append(n).append("\" value=\"")
                    .append(escape(DataConvert.toString(value))).append("\" list=\"").append(n).append("$list\"")
                    .append(attrs).append("><datalist id=\"").append(n).append("$list\">");
            for (Object[] item : items)
                html.append("<option value=\"").append(escape(DataConvert.getValueString(item[0]))).append("\">");
            return html.append("</datalist>").toString();
        }
        if (choice)
        {
            html.append("<select name=\"").append(n).append('"').append(attrs).append('>');
            if (!(c instanceof CCombox) || ((CCombox) c).isNullable())
                html.append("<option value=\"\"></option>");
        }
        for (Object[] item : items)
        {
            boolean selected = value != null && (Expressions.same(value, item[0]) || Expressions.size(value) > 0
                    && contains(value, item[0]));
            String v = escape(DataConvert.getValueString(item[0]));
            if (choice)
                html.append("<option value=\"").append(v).append('"').append(selected ? " selected" : "").append('>')
                        .append(escape(DataConvert.toString(item[1]))).append("</option>");
            else
                html.append("<label><input type=\"").append(c instanceof CRadioGroup ? "radio" : "checkbox")
                        .append("\" name=\"").append(n).append("\" value=\"").append(v).append('"')
                        .append(selected ? " checked" : "").append("> ").append(escape(DataConvert.toString(item[1])))
                        .append("</label> ");
        }
        if (choice)
            html.append("</select>");
        return html.toString();
    }

    /**
     * What the page's method marked @Select for the field gives, with its annotation, or null when none is marked
     * or it fails.
     */
    private static Object[] select(Object crud, String name)
    {
        if (crud == null)
            return null;
        String plain = name.startsWith("entity.") ? name.substring(7) : name;
        for (Method m : crud.getClass().getMethods())
        {
            net.cyan.arachne.annotation.Select select = m.getAnnotation(net.cyan.arachne.annotation.Select.class);
            if (select == null || m.getParameterCount() > 0 || !Arrays.asList(select.field()).contains(name)
                    && !Arrays.asList(select.field()).contains(plain))
                continue;
            try
            {
                m.setAccessible(true);
                return new Object[]{m.invoke(crud), select};
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * The options a @Select method of the crud gives for the field, as [value, text] strings (none for a tree or a
     * selector).
     */
    public static List<String[]> selectOptions(Object crud, String field)
    {
        List<String[]> result = new ArrayList<String[]>();
        Object[] select = select(crud, field);
        if (select != null && !(select[0] instanceof AbstractPageTreeModel) && find(select[0], "queryItems", 1) == null)
        {
            for (Object[] item : selectItems(select[0], (net.cyan.arachne.annotation.Select) select[1], field))
                result.add(new String[]{DataConvert.getValueString(item[0]), DataConvert.toString(item[1])});
        }
        return result;
    }

    /**
     * A @Select method's options as {value, text} pairs: its text and value name the properties of bean options,
     * else as {@link #items} gives them for the field.
     */
    private static List<Object[]> selectItems(Object options, net.cyan.arachne.annotation.Select select, String name)
    {
        if (select.value().isEmpty() || options instanceof Map)
            return items(options, null, name);
        List<Object[]> result = new ArrayList<Object[]>();
        for (Object option : list(options))
            result.add(new Object[]{get(option, select.value()), get(option, select.text().isEmpty()
                    ? select.value() : select.text())});
        return result;
    }

    /**
     * A selector's choice: a select holding the chosen item (its text the component's "text", filled from the
     * record), and a box whose keyword fills it with the items the selector's queryItems finds.
     */
    private static String selector(String name, Object value, boolean several, String attrs, String url, Object text,
                                   Object record, Object crud) throws Exception
    {
        StringBuilder html = new StringBuilder("<select name=\"").append(escape(name)).append('"')
                .append(several ? " multiple" : "").append(attrs).append("><option value=\"\"></option>");
        String shown = text == null ? null : fill(text.toString(), record, crud, null);
        for (Object v : value == null ? Collections.emptyList() : value instanceof Collection
                || value instanceof Object[] ? list(value) : Collections.singletonList(value))
            html.append("<option value=\"").append(escape(DataConvert.getValueString(v))).append("\" selected>")
                    .append(escape(shown == null || shown.isEmpty() || several ? DataConvert.toString(v) : shown))
                    .append("</option>");
        return html.append("</select> <input type=\"search\" placeholder=\"查找\" oninput=\"")
                .append(escape("crud$.find(this," + js(contextPath() + url) + ")")).append("\">").toString();
    }

    /**
     * A tree model's nodes as nested lists (at most 500, 8 levels deep), an input named after the field with the
     * node's id for each node the model lets select (all but a hidden root): a radio button for one value, else a
     * checkbox, checked for the value(s) given.
     */
    public static String treeModel(AbstractPageTreeModel<?> model, String name, Object value, boolean radio,
                                   String attrs) throws Exception
    {
        StringBuilder html = new StringBuilder("<ul class=\"tree\">\n");
        // a model the page made with "new" gets its injections first
        net.cyan.nest.BeanContainer.getContainer().inject(model);
        Object root = model.getRoot();
        int[] count = {0};
        if (root != null && Boolean.FALSE.equals(model.isRootVisible()))
        {
            for (Object child : children(model, root))
                treeNode(model, child, name, value, radio ? "radio" : "checkbox", attrs, html, 0, count);
        }
        else if (root != null)
            treeNode(model, root, name, value, radio ? "radio" : "checkbox", attrs, html, 0, count);
        return html.append("</ul>").toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void treeNode(AbstractPageTreeModel model, Object node, String name, Object value, String input,
                                 String attrs, StringBuilder html, int depth, int[] count) throws Exception
    {
        if (count[0]++ >= MAX_TREE_NODES)
            return;
        Method text = find(model, "toString", 1);
        Method selectable = find(model, "isSelectable", 1);
        String id = model.getId(node);
        html.append("<li>");
        if (selectable == null || Boolean.TRUE.equals(selectable.invoke(model, node)))
            html.append("<input type=\"").append(input).append("\" name=\"").append(escape(name)).append("\" value=\"")
                    .append(escape(id)).append('"').append(value != null && (Expressions.same(value, id)
                    || contains(value, id)) ? " checked" : "").append(attrs).append("> ");
        html.append(escape(DataConvert.toString(text == null ? node : text.invoke(model, node))));
        if (depth < 8 && !model.isLeaf(node))
        {
            html.append("\n<ul>\n");
            for (Object child : children(model, node))
                treeNode(model, child, name, value, input, attrs, html, depth + 1, count);
            html.append("</ul>");
        }
        html.append("</li>\n");
    }

    private static List<?> children(AbstractPageTreeModel<?> model, Object node) throws Exception
    {
        Method m = AbstractPageTreeModel.class.getDeclaredMethod("loadChildren", Object.class);
        m.setAccessible(true);
        return list(m.invoke(model, node));
    }

    private static boolean contains(Object values, Object item)
    {
        Iterable<?> all = values instanceof Collection ? (Collection<?>) values
                : values instanceof Object[] ? Arrays.asList((Object[]) values) : Collections.emptyList();
        for (Object v : all)
        {
            if (Expressions.same(v, item))
                return true;
        }
        return false;
    }

    private static Class<?> propertyType(Class<?> type, String path)
    {
        for (String name : path.split("\\."))
        {
            PropertyInfo property = type == null ? null : BeanUtils.getProperty(type, name);
            type = property == null ? null : property.getType();
        }
        return type;
    }

    private static Class<?> propertyType(Object bean, String path)
    {
        Class<?> type = bean == null ? null : BeanUtils.getRealClass(bean.getClass());
        for (String name : path.split("\\."))
        {
            PropertyInfo property = type == null ? null : BeanUtils.getProperty(type, name);
            if (property == null)
                return null;
            type = property.getType();
            if (type == Object.class)
            {
                try
                {
                    Object value = BeanUtils.getValue(bean, path.substring(0, path.indexOf(name) + name.length()));
                    type = value == null ? type : value.getClass();
                }
                catch (Exception ex)
                {
                    return type;
                }
            }
        }
        return type;
    }

    /**
     * Items as {value, text} pairs: key/values, map entries, enum constants (by name), beans with a key
     * and a value, other beans as {@link #bean} gives them for the field; without items, the constants of an enum
     * type or yes/no for a boolean type.
     */
    private static List<Object[]> items(Object items, Class<?> type, String field)
    {
        List<Object[]> result = new ArrayList<Object[]>();
        Collection<?> all;
        if (items instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) items).entrySet())
                result.add(new Object[]{e.getKey(), e.getValue()});
            return result;
        }
        else if (items instanceof Collection)
            all = (Collection<?>) items;
        else if (items instanceof Object[])
            all = Arrays.asList((Object[]) items);
        else if (type != null && type.isEnum())
            all = Arrays.asList(type.getEnumConstants());
        else if (type == boolean.class || type == Boolean.class)
            return new ArrayList<Object[]>(Arrays.asList(new Object[]{"true", "是"}, new Object[]{"false", "否"}));
        else
            return result;
        for (Object item : all)
        {
            if (item instanceof KeyValue)
                result.add(new Object[]{((KeyValue<?>) item).getKey(), ((KeyValue<?>) item).getValue()});
            else if (item instanceof Map.Entry)
                result.add(new Object[]{((Map.Entry<?, ?>) item).getKey(), ((Map.Entry<?, ?>) item).getValue()});
            else if (item instanceof Enum || item == null || DataConvert.isBaseType(item.getClass()))
                result.add(new Object[]{item, item});
            else if (has(item, "key") && has(item, "value"))
                result.add(new Object[]{get(item, "key"), get(item, "value")});
            else
                result.add(bean(item, field));
        }
        return result;
    }

    /**
     * A bean as a {value, text} pair: its property named like the field (else its key), shown by its own toString,
     * else by its name ("xName" for a field "xId", else its first "...Name" text).
     */
    private static Object[] bean(Object item, String field)
    {
        String last = field == null ? null : field.substring(field.lastIndexOf('.') + 1);
        Object value = last != null && has(item, last) ? get(item, last) : key(null, item);
        Object text = null;
        try
        {
            Class<?> type = BeanUtils.getRealClass(item.getClass());
            if (type.getMethod("toString").getDeclaringClass() != Object.class)
                text = item.toString();
            if (text == null && last != null && last.endsWith("Id"))
                text = get(item, last.substring(0, last.length() - 2) + "Name");
            for (PropertyInfo p : BeanUtils.getProperties(type, null))
            {
                if (text != null)
                    break;
                if (p.getName().endsWith("Name") && p.getType() == String.class)
                    text = get(item, p.getName());
            }
        }
        catch (Exception ex)
        {
            // shown by its value
        }
        // a bean without a value (a placeholder such as "--------") shows its text and posts nothing
        if (value == null && text != null)
            return new Object[]{"", text};
        return value == null ? new Object[]{item, item} : new Object[]{value, text == null ? value : text};
    }

    // ---------------------------------------------------------------- components

    /**
     * A component shown for a record (the root of its templates); inputs show their field's value.
     */
    static String component(Component c, Object record, Object crud, Object key) throws Exception
    {
        String attrs = attributes(c);
        if (c instanceof CButton)
        {
            CButton b = (CButton) c;
            String action = b.getAction() instanceof String ? (String) b.getAction() : b.getAction(crud);
            return "<button type=\"button\" onclick=\"" + escape(script(action, record, vars(crud, key))) + "\"" + attrs
                    + ">" + escape(b.getText()) + "</button>";
        }
        if (c instanceof CHref)
        {
            CHref h = (CHref) c;
            String href = fill(h.getHref(), record, crud, key);
            String onclick = h.getAction() == null ? "" : " onclick=\"" + escape(script(String.valueOf(h.getAction()),
                    record, vars(crud, key))) + "\"";
            return "<a href=\"" + escape(href == null ? "javascript:void(0)" : href.startsWith("/") ? contextPath() + href
                    : href) + "\"" + onclick + (h.getTarget() == null ? "" : " target=\"" + escape(h.getTarget()) + "\"")
                    + attrs + ">" + escape(fill(h.getText(), record, crud, key)) + "</a>";
        }
        if (c instanceof CLabel)
        {
            CLabel l = (CLabel) c;
            String color = fill(l.getColor(), record, crud, key);
            return "<span" + (color == null || color.isEmpty() ? "" : " style=\"color:" + escape(color) + "\"") + attrs
                    + ">" + escape(fill(l.getText(), record, crud, key)) + "</span>";
        }
        if (c instanceof CImage)
        {
            CImage i = (CImage) c;
            Object src = i.getSrc() instanceof ValueGetter ? ((ValueGetter) i.getSrc()).get(record)
                    : fill((String) i.getSrc(), record, crud, key);
            String s = src == null ? "" : src.toString().startsWith("/") ? contextPath() + src : src.toString();
            String img = "<img src=\"" + escape(s) + "\"" + (i.getWidth() == null ? "" : " width=\"" + escape(i.getWidth())
                    + "\"") + (i.getHeight() == null ? "" : " height=\"" + escape(i.getHeight()) + "\"") + (i.getAction()
                    == null ? "" : " onclick=\"" + escape(script(i.getAction(), record, vars(crud, key))) + "\"") + attrs + ">";
            return i.getHref() == null ? img : "<a href=\"" + escape(fill(i.getHref(), record, crud, key)) + "\""
                    + (i.getTarget() == null ? "" : " target=\"" + escape(i.getTarget()) + "\"") + ">" + img + "</a>";
        }
        if (c instanceof CMenuButton || c instanceof CMoreButton)
        {
            List<CMenuItem> items = c instanceof CMenuButton ? ((CMenuButton) c).getItems() : ((CMoreButton) c).getItems();
            StringBuilder html = new StringBuilder();
            if (c instanceof CMenuButton)
                html.append("<span class=\"menu\">").append(escape(word(((CMenuButton) c).getText()))).append(": ");
            for (CMenuItem item : items)
            {
                // a condition is an expression, or one written as "${...}"
                String condition = item.getCondition();
                if (condition != null && condition.startsWith("${") && condition.endsWith("}"))
                    condition = condition.substring(2, condition.length() - 1);
                if (condition == null || Expressions.isTrue(eval(condition, record, crud, key)))
                    html.append("<button type=\"button\" onclick=\"").append(escape(script(String.valueOf(item.getAction()),
                            record, vars(crud, key)))).append(item.getMenu() == null ? "" : "\" data-menu=\""
                            + escape(DataConvert.getValueString(item.getMenu()))).append("\">")
                            .append(escape(item.getText())).append("</button> ");
            }
            return c instanceof CMenuButton ? html.append("</span>").toString() : html.toString();
        }
        if (c instanceof ConditionComponent)
        {
            for (Map.Entry<String, Component> e : ((ConditionComponent) c).getComponents().entrySet())
            {
                if (Expressions.isTrue(eval(e.getKey(), record, crud, key)))
                    return component(e.getValue(), record, crud, key);
            }
            return "";
        }
        if (c instanceof CUnion)
        {
            Method m = CUnion.class.getDeclaredMethod("getComponents", Object.class);
            m.setAccessible(true);
            StringBuilder html = new StringBuilder();
            for (Object part : list(m.invoke(c, record)))
                html.append(component((Component) part, record, crud, key)).append(' ');
            return html.toString();
        }
        if (c instanceof CCheckbox && record != null)
        {
            // a checkbox in a row shows the record's value; its onclick is filled from the record
            Object onclick = c.getProperties().get("onclick");
            return "<input type=\"checkbox\"" + (Expressions.isTrue(BeanUtils.getValue(record, ((CData) c).getField()))
                    ? " checked" : "") + (onclick == null ? "" : " onclick=\"" + escape(script(String.valueOf(onclick),
                    record, vars(crud, key))) + "\"") + ">";
        }
        if (c instanceof CData)
        {
            Object value = record == null ? null : BeanUtils.getValue(record, ((CData) c).getField());
            return escape(DataConvert.toString(value));
        }
        return escape(String.valueOf(first(get(c, "text"), get(c, "value"), "")));
    }

    private static String attributes(Component c)
    {
        StringBuilder s = new StringBuilder();
        String style = "";
        for (Map.Entry<String, Object> e : c.getProperties().entrySet())
        {
            String name = e.getKey();
            Object value = e.getValue();
            if (name.equals("width") || name.equals("height"))
                style += name + ":" + value + ";";
            else if (name.equalsIgnoreCase("readOnly") || name.equalsIgnoreCase("disabled"))
            {
                if (Expressions.isTrue(value))
                    s.append(' ').append(name.toLowerCase());
            }
            else if (name.matches("[A-Za-z][\\w-]*"))
                s.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
        }
        if (!style.isEmpty())
            s.append(" style=\"").append(escape(style)).append('"');
        if (c.getStyleClass() != null)
            s.append(" class=\"").append(escape(c.getStyleClass())).append('"');
        if (c.getPrompt() != null)
            s.append(" title=\"").append(escape(word(c.getPrompt()))).append('"');
        return s.toString();
    }

    /**
     * The application's word for a text that is a key of its words (e.g. "cyan.crud.more"), else the text.
     */
    private static String word(String text)
    {
        return text == null ? null : Language.getLanguage().getWord(text, text);
    }

    // ---------------------------------------------------------------- expressions

    private static Map<String, Object> vars(Object crud, Object key)
    {
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("crud$", crud);
        vars.put("key$", key);
        return vars;
    }

    private static Object eval(String expression, Object record, Object crud, Object key) throws Exception
    {
        return Expressions.eval(expression, record, vars(crud, key));
    }

    private static String fill(String template, Object record, Object crud, Object key) throws Exception
    {
        return Expressions.fill(template, record, vars(crud, key), null);
    }

    /**
     * An action script with its {@code ${...}} parts filled from the record; the row key ({@code ${key$}})
     * is written as a script literal (quoted unless a number).
     */
    public static String script(String action, Object record, Map<String, ?> vars) throws Exception
    {
        if (action == null)
            return "";
        String filled = action.contains("${key$}") ? action.replace("${key$}", js(vars == null ? null : vars.get("key$")))
                : action;
        return Expressions.fill(filled, record, vars, v -> v == null ? "" : DataConvert.getValueString(v));
    }

    /**
     * The script literal of a key.
     */
    private static String js(Object key)
    {
        if (key == null)
            return "null";
        if (key instanceof Number || key instanceof Boolean)
            return key.toString();
        return "'" + DataConvert.getValueString(key).replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The url of the crud's page (with the context path), "" without a crud.
     */
    private static String url(Object crud)
    {
        return crud == null ? "" : contextPath() + pageUrl(crud.getClass());
    }

    /**
     * The url a page class answers at: its Service url, else the default url of the class.
     */
    public static String pageUrl(Class<?> type)
    {
        Class<?> c = BeanUtils.getRealClass(type);
        Service service = c.getAnnotation(Service.class);
        String url = service != null && service.url().length > 0 ? service.url()[0] : PageClass.getDefaultUrl(c);
        return url.startsWith("/") ? url : "/" + url;
    }

    private static String contextPath()
    {
        RequestContext context = RequestContext.getContext();
        return context == null || context.getRequest() == null ? "" : context.getRequest().getContextPath();
    }

    /**
     * The key of a record: the crud's getKey, else the entity's key.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object key(Object crud, Object record)
    {
        try
        {
            if (crud instanceof KeyBaseCrud)
                return ((KeyBaseCrud) crud).getKey(record);
            return CrudConfig.getPersistenceDialect().getKey(record, null);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * The framework's client script (once a request), the page's url and user for it, and the scripts the
     * view imports (its getScripts(), each once a request).
     */
    public static String script(Object crud, Object view)
    {
        StringBuilder html = new StringBuilder(head(crud == null ? "" : pageUrl(crud.getClass()), crud));
        html.append(scripts(list(get(view, "scripts"))));
        return html.toString();
    }

    /**
     * The framework's client script and its crud$.init for a page at the url, with the parameters that ride on
     * the page's own requests (see own), unless written already in this request.
     */
    public static String head(String url, Object page)
    {
        HttpServletRequest request = request();
        if (request != null && request.getAttribute("crud$script") != null)
            return "";
        if (request != null)
            request.setAttribute("crud$script", Boolean.TRUE);
        Object userId = get(page, "userId");
        return "<script src=\"" + escape(contextPath()) + "/net/cyan/crud/view/crud.js\"></script>\n<script>crud$.init("
                + escape(js(contextPath() + url)) + "," + escape(js(contextPath())) + ","
                + (userId instanceof Number ? userId.toString() : escape(js(userId))) + "," + js(own(request))
                + ");</script>\n";
    }

    /**
     * The request's names ending in $ but new$ (the menu the page was opened from, menuId$), as a query: they
     * ride on each request the page makes.
     */
    private static String own(HttpServletRequest request)
    {
        if (request == null)
            return "";
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
        {
            if (!e.getKey().endsWith("$") || OWN.contains(e.getKey()))
                continue;
            for (String v : e.getValue())
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)
                        + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /**
     * A script tag for each path not written yet in this request.
     */
    public static String scripts(List<?> paths)
    {
        HttpServletRequest request = request();
        StringBuilder html = new StringBuilder();
        for (Object path : paths)
        {
            String src = String.valueOf(path);
            if (request != null)
            {
                if (request.getAttribute("crud$script:" + src) != null)
                    continue;
                request.setAttribute("crud$script:" + src, Boolean.TRUE);
            }
            html.append("<script src=\"").append(escape(src.startsWith("/") ? contextPath() + src : src))
                    .append("\"></script>\n");
        }
        return html.toString();
    }

    private static HttpServletRequest request()
    {
        RequestContext context = RequestContext.getContext();
        return context == null ? null : context.getRequest();
    }

    /**
     * Hidden fields (class crud-param) for the crud's own parameters the request gave: plain names that are
     * properties of the crud and not shown by the view's inputs, nor the list's own (page, order, keys), and the
     * names ending in $ that ride on a page's requests (the menu it was opened from, menuId$).
     */
    private static void params(StringBuilder html, Object crud, List<String> shown)
    {
        HttpServletRequest request = request();
        if (request == null || crud == null)
            return;
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet())
        {
            String name = e.getKey();
            if (!name.matches("[A-Za-z_]\\w*\\$?") || shown.contains(name) || OWN.contains(name) || !name.endsWith("$")
                    && BeanUtils.getProperty(BeanUtils.getRealClass(crud.getClass()), name) == null)
                continue;
            for (String v : e.getValue())
                html.append("<input type=\"hidden\" class=\"crud-param\" name=\"").append(escape(name))
                        .append("\" value=\"").append(escape(v)).append("\">\n");
        }
    }

    private static final List<String> OWN = Arrays.asList("pageNo", "pageSize", "key", "keys", "forward", "action",
            "format", "entity", "list", "view", "new$");

    private static Object first(Object... values)
    {
        for (Object v : values)
        {
            if (v != null)
                return v;
        }
        return null;
    }

    private static String str(Object value)
    {
        return value == null ? null : DataConvert.toString(value);
    }

    private static List<?> list(Object value)
    {
        if (value instanceof List)
            return (List<?>) value;
        if (value instanceof Collection)
            return new ArrayList<Object>((Collection<?>) value);
        if (value instanceof Object[])
            return Arrays.asList((Object[]) value);
        return Collections.emptyList();
    }

    private static boolean has(Object bean, String name)
    {
        return bean != null && BeanUtils.getProperty(bean.getClass(), name) != null;
    }

    /**
     * A property of a bean, or null when it has none or it cannot be read.
     */
    private static Object get(Object bean, String name)
    {
        if (bean == null)
            return null;
        try
        {
            PropertyInfo property = BeanUtils.getProperty(bean.getClass(), name);
            return property == null || !property.isReadable() ? null : property.get(bean);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private static Method find(Object bean, String name, int count)
    {
        if (bean == null)
            return null;
        for (Method m : bean.getClass().getMethods())
        {
            if (m.getName().equals(name) && m.getParameterCount() == count && !m.isBridge())
                return m;
        }
        for (Method m : bean.getClass().getMethods())
        {
            if (m.getName().equals(name) && m.getParameterCount() == count)
                return m;
        }
        return null;
    }

    private static Object invoke(Object bean, String name, Object... args) throws Exception
    {
        Method m = find(bean, name, args.length);
        if (m == null)
            throw new NoSuchMethodException(bean.getClass().getName() + "." + name);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = DataConvert.convertValue(m.getGenericParameterTypes()[i] instanceof Class
                    ? m.getGenericParameterTypes()[i] : m.getParameterTypes()[i], args[i]);
        try
        {
            m.setAccessible(true);
            return m.invoke(bean, values);
        }
        catch (java.lang.reflect.InvocationTargetException ex)
        {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }

    private static String message(Throwable ex)
    {
        while (ex.getCause() != null && ex.getMessage() == null)
            ex = ex.getCause();
        return ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();
    }

    private static String encode(String s)
    {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /**
     * The plain text of an html fragment.
     */
    public static String text(String html)
    {
        if (html == null)
            return null;
        return html.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }

    public static String escape(String s)
    {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
