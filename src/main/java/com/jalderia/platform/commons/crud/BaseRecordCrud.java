/*
 * Base state for list pages: it holds the current action, forward, paging, ordering, the current
 * page of records and a lazily built view, and it exports records through ExportUtils. loadPage
 * runs a query by calling beforeQuery, loadList and afterQuery in that order. A subclass fills the
 * page from loadList, either with setList or with setAllList, which sorts and slices a full list.
 * getView builds the view once per object through createView, which picks a show view or a list
 * view by action. toMap turns readable properties into named query parameters, and getTypeArgument
 * resolves a generic argument of a base class by walking the superclass chain.
 */
package com.jalderia.platform.commons.crud;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.QueryResult;
import net.cyan.crud.Crud;
import net.cyan.crud.OrderBy;
import net.cyan.crud.OrderType;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.exporters.ExportUtils;
import net.cyan.crud.view.Column;
import net.cyan.nest.annotation.Inject;

/**
 * 项目各种列表crud的共同基类：保存当前动作、forward、分页、排序、当前页记录和视图，
 * 并提供导出
 */
public abstract class BaseRecordCrud<T> extends Crud implements LogableCrud
{
    @Inject
    private CrudDao crudDao;

    private String action;

    private String forward;

    private Object view;

    /**
     * Page numbers start at 1. loadPage(-1) sets this to -1, which setAllList treats as no paging.
     */
    private int pageNo = 1;

    private int pageSize = 20;

    /**
     * setList raises this to at least the size of the current page, and setAllList overwrites it
     * with the full size.
     */
    private int totalCount;

    private List<T> list;

    /**
     * Only setAllList sets this. It stays null when a subclass fills the page with setList, and
     * loadExportData then falls back to list.
     */
    private List<T> allList;

    private OrderBy orderBy;

    /**
     * These are the fixed sort keys added by addOrderBy. They come after the clicked orderBy in
     * getAllOrderBys.
     */
    private final List<OrderBy> orderBys = new ArrayList<OrderBy>();

    private boolean readOnly;

    private boolean log;

    /**
     * 当前执行的动作，如showList、show、exp
     */
    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    @Override
    public String getForward()
    {
        return forward;
    }

    public void setForward(String forward)
    {
        this.forward = forward;
    }

    @NotSerialized
    public CrudDao getCrudDao()
    {
        return crudDao;
    }

    /**
     * 与getCrudDao相同，供需要直接查询或保存的crud使用
     */
    @NotSerialized
    public CrudDao getCrudService()
    {
        return crudDao;
    }

    public boolean isLog()
    {
        return log;
    }

    public void setLog(boolean log)
    {
        this.log = log;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public int getPageNo()
    {
        return pageNo;
    }

    /**
     * 页码，-1表示不分页
     */
    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * 每页记录数，0或负数表示全部显示在一页
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    protected void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    /**
     * 当前页的记录
     */
    @NotSerialized
    public List<T> getList()
    {
        return list;
    }

    public void setList(List<T> list)
    {
        this.list = list;
        // A subclass that sets a page without a count still gets a total no smaller than the page.
        // For example, 15 records with totalCount 0 give 15.
        if (list != null && totalCount < list.size())
            totalCount = list.size();
    }

    /**
     * 页面上点击的排序
     */
    public OrderBy getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(OrderBy orderBy)
    {
        this.orderBy = orderBy;
    }

    public void addOrderBy(String name)
    {
        addOrderBy(name, OrderType.asc);
    }

    public void addOrderBy(String name, OrderType type)
    {
        orderBys.add(new OrderBy(name, type));
    }

    /**
     * 全部排序项：先页面点击的，再固定的
     */
    protected List<OrderBy> getAllOrderBys()
    {
        // The capacity leaves one spare slot for the clicked order.
        List<OrderBy> result = new ArrayList<OrderBy>(orderBys.size() + 1);
        if (orderBy != null)
            result.add(orderBy);
        result.addAll(orderBys);
        return result;
    }

    /**
     * 当前动作的视图，第一次取时创建
     */
    @NotSerialized
    public Object getView() throws Exception
    {
        if (view == null)
        {
            // The crud being created is published while createView runs, so view code can reach
            // it. The earlier value returned here is put back in finally, even if createView
            // throws.
            Object creating = AbstractPageView.setCreatingCrud(this);
            try
            {
                view = createView();
            }
            finally
            {
                AbstractPageView.setCreatingCrud(creating);
            }

            // After creation, a page view is also linked to this crud through setCrud.
            if (view instanceof AbstractPageView)
                ((AbstractPageView<?>) view).setCrud(this);
        }

        return view;
    }

    @Override
    protected Object createView() throws Exception
    {
        return createView(getAction());
    }

    /**
     * 按动作创建视图，显示和编辑一条记录的动作用显示视图，其他用列表视图
     */
    protected Object createView(String action) throws Exception
    {
        // add and duplicate build a record form just like show, so all three share the show view.
        // Every other action, including null, gets the list view.
        if ("show".equals(action) || "add".equals(action) || "duplicate".equals(action))
            return createShowView();

        return createListView();
    }

    protected Object createListView() throws Exception
    {
        return null;
    }

    protected Object createShowView() throws Exception
    {
        return null;
    }

    /**
     * 显示列表页面之前调用
     */
    protected void beforeShowList() throws Exception
    {
    }

    /**
     * 查询之前调用，可调整条件
     */
    protected void beforeQuery() throws Exception
    {
    }

    /**
     * 查询之后调用，可调整当前页的记录
     */
    public void afterQuery() throws Exception
    {
    }

    /**
     * 显示列表页面，返回forward
     */
    public String showList() throws Exception
    {
        setAction("showList");
        beforeShowList();
        getView();
        // A null forward becomes an empty string.
        return forward == null ? "" : forward;
    }

    /**
     * 取得当前页的记录：调用setList给出当前页，或者调用setAllList给出全部记录
     */
    protected void loadList() throws Exception
    {
    }

    /**
     * 全部记录，按排序项排列后取出当前页
     */
    public void setAllList(List<T> allList) throws Exception
    {
        // The records are copied so the caller's list is never reordered.
        List<T> list = new ArrayList<T>(allList);

        List<OrderBy> orderBys = getAllOrderBys();
        // Sorting runs from the last key to the first. Because List.sort is stable, each earlier
        // key wins and ties fall back to later keys. For example, the keys (dept, name) sort by
        // name first, then by dept.
        for (int i = orderBys.size() - 1; i >= 0; i--)
            sort(list, orderBys.get(i));

        this.allList = list;
        totalCount = list.size();

        // A page size or page number of zero or less shows every record on one page.
        if (pageSize <= 0 || pageNo <= 0)
        {
            this.list = list;
        }
        else
        {
            // Both ends are clamped to the list size. With pageSize 20 and 45 records, page 3
            // gives 40..45 and page 4 gives 45..45, which is an empty page.
            int from = Math.min((pageNo - 1) * pageSize, list.size());
            int to = Math.min(from + pageSize, list.size());
            // The page is copied so it does not share storage with allList.
            this.list = new ArrayList<T>(list.subList(from, to));
        }
    }

    @NotSerialized
    public List<T> getAllList()
    {
        return allList;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void sort(List<T> list, OrderBy orderBy) throws Exception
    {
        // Each property value is read once per record before sorting, and the indexes into those
        // values are sorted instead of the records.
        List<Object> values = new ArrayList<Object>(list.size());
        List<Integer> indexes = new ArrayList<Integer>(list.size());
        for (int i = 0; i < list.size(); i++)
        {
            values.add(BeanUtils.getValue(list.get(i), orderBy.getName()));
            indexes.add(i);
        }

        int sign = orderBy.getType() == OrderType.desc ? -1 : 1;
        indexes.sort((i1, i2) ->
        {
            Object v1 = values.get(i1);
            Object v2 = values.get(i2);
            // A null value goes before non-null values in ascending order and after them in
            // descending order. Two nulls compare as equal.
            if (v1 == null)
                return v2 == null ? 0 : -sign;
            if (v2 == null)
                return sign;
            // Non-null values must be Comparable with each other; otherwise the cast or compareTo
            // throws.
            return sign * ((Comparable) v1).compareTo(v2);
        });

        List<T> sorted = new ArrayList<T>(list.size());
        for (Integer i : indexes)
            sorted.add(list.get(i));

        // The sorted order is written back into the same list object the caller passed in.
        list.clear();
        list.addAll(sorted);
    }

    /**
     * 按页码取一页记录，页码为-1时取全部记录
     */
    @Transactional
    public QueryResult<?> loadPage(Integer pageNo) throws Exception
    {
        // A null page number keeps the current page.
        if (pageNo != null)
            setPageNo(pageNo);

        beforeQuery();
        loadList();
        // If a subclass's loadList sets nothing, the result is still an empty list, so afterQuery
        // and the result never see null.
        if (list == null)
            list = new ArrayList<T>();
        afterQuery();

        // The reported total is at least the number of records actually returned.
        return new QueryResult<T>(list, Math.max(totalCount, list.size()));
    }

    /**
     * 取全部记录
     */
    @Transactional
    public List<?> loadAll() throws Exception
    {
        // -1 turns off paging for setAllList, and the page number stays -1 afterwards.
        return loadPage(-1).getItems();
    }

    /**
     * 导出的记录，all为true时导出全部记录，否则导出当前页
     */
    protected List<T> loadExportData(boolean all) throws Exception
    {
        // Loading with -1 turns off paging. When setAllList was used, allList holds every sorted
        // record; otherwise the result is whatever loadList put into list.
        loadPage(all ? -1 : getPageNo());
        return all && allList != null ? allList : list;
    }

    /**
     * 导出参数，默认文件名为视图的标题
     */
    protected ExportParameters getExportParameters() throws Exception
    {
        String title = null;
        Object view = getView();
        if (view instanceof PageTableView)
            title = ((PageTableView) view).getTitle();

        // Without a table view or a title, the parameters fall back to the name "export".
        ExportParameters parameters = new ExportParameters(title == null ? "export" : title);
        parameters.setModel(this);
        return parameters;
    }

    /**
     * 导出的列，默认是列表视图的列
     */
    protected List<Column> getExportColumns() throws Exception
    {
        Object view = getView();
        // Table views and tree-table views both supply columns. Any other view exports no columns.
        if (view instanceof PageTableView)
            return ((PageTableView) view).getColumns();
        if (view instanceof PageTreeTableView)
            return ((PageTreeTableView) view).getColumns();

        return Collections.emptyList();
    }

    protected InputFile export(String format, ExportParameters parameters) throws Exception
    {
        // If a subclass passes parameters without a model, this crud is used as the model.
        if (parameters.getModel() == null)
            parameters.setModel(this);

        // This always exports every record, not just the current page.
        return ExportUtils.export(loadExportData(true), getExportColumns(), parameters, format);
    }

    /**
     * 导出所有记录，动作为exp
     */
    public InputFile exp(String format) throws Exception
    {
        setAction("exp");
        // The format defaults to xls when none is given.
        return export(format == null ? "xls" : format, getExportParameters());
    }

    /**
     * 基类保存状态的属性，不作为查询参数
     */
    private static final Set<String> STATE_PROPERTIES = new HashSet<String>(Arrays.asList("view", "list",
            "allList", "entity", "crudDao", "crudService", "entityType", "keyType", "importor", "joins", "forceLoads",
            "deptIds", "class"));

    /**
     * 本crud可读的属性值，作为查询的命名参数；基类的状态、带NotSerialized的属性和值为null的属性除外
     */
    public Map<String, Object> toMap() throws Exception
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (PropertyInfo property : BeanUtils.getProperties(getClass(), null))
        {
            // deptIds是DeptOwnedCrud所选记录的部门，其他crud的deptIds是查询条件
            boolean state = STATE_PROPERTIES.contains(property.getName())
                    && (!"deptIds".equals(property.getName()) || this instanceof DeptOwnedCrud);
            // A property is skipped when it is unreadable, when it is base state, or when it is
            // @NotSerialized and is not a page value such as authDeptIds.
            if (!property.isReadable() || state
                    || property.getAnnotation(NotSerialized.class) != null && !isPageValue(property.getName()))
                continue;

            try
            {
                Object value = property.get(this);
                // @Like/@Contains字段在自写的查询里（如 title like ?title）按包含匹配
                if (value instanceof String && !((String) value).trim().isEmpty() &&
                        (property.getAnnotation(net.cyan.crud.annotation.Like.class) != null ||
                                property.getAnnotation(net.cyan.crud.annotation.Contains.class) != null))
                    value = "%" + ((String) value).trim() + "%";
                // Only non-null values become parameters, and nested Crud objects are left out.
                // For example, a @Like property title with the value " road " is passed as %road%.
                if (value != null && !(value instanceof Crud))
                    map.put(property.getName(), value);
            }
            catch (Exception ex)
            {
                //读取失败的属性不作为参数
            }
        }

        return map;
    }

    /**
     * 页面类自己给出的值（不是基类crud的，如查询里 :userDept.leftValue 用到的用户部门）和可操作的部门（:authDeptIds），
     * 即使不发给客户端(@NotSerialized)也作为查询参数
     */
    private boolean isPageValue(String name)
    {
        // authDeptIds always counts as a page value, wherever its getter is declared.
        if ("authDeptIds".equals(name))
            return true;
        // This builds the getter names. For example, userDept gives getUserDept and then
        // isUserDept.
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[]{"get", "is"})
        {
            try
            {
                // getMethod finds public getters, including inherited ones. A getter declared
                // outside this package and outside net.cyan counts as a page value. The first
                // prefix that resolves decides the answer.
                String declaring = getClass().getMethod(prefix + cap).getDeclaringClass().getName();
                return !declaring.startsWith("com.jalderia.platform.commons.crud.") && !declaring.startsWith("net.cyan.");
            }
            catch (NoSuchMethodException ex)
            {
                // 没有这个读方法，看下一个前缀
            }
        }
        // A property with no public get or is getter is not a page value.
        return false;
    }

    /**
     * 取本crud在某个泛型基类上的第index个类型参数的实际类型，无法确定时返回null
     */
    protected Class<?> getTypeArgument(Class<?> base, int index)
    {
        // This maps each type parameter of every superclass to the type its subclass binds to it.
        Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
        Class<?> c = getClass();
        while (c != null && c != Object.class)
        {
            Type superType = c.getGenericSuperclass();
            Class<?> superClass = c.getSuperclass();
            if (superType instanceof ParameterizedType)
            {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] params = superClass.getTypeParameters();
                for (int i = 0; i < params.length && i < args.length; i++)
                {
                    Type arg = args[i];
                    // This follows earlier bindings so that a type variable passed up from a
                    // subclass resolves to its concrete type. For example, with a subclass
                    // declared as extends BaseTreeCrud<Dept, Integer>, BaseTreeCrud's E becomes
                    // Dept. BaseNormalCrud's E, which is bound to BaseTreeCrud's E, then also
                    // becomes Dept.
                    while (arg instanceof TypeVariable && bindings.containsKey(arg))
                        arg = bindings.get(arg);
                    bindings.put(params[i], arg);
                }
            }

            // The walk stops at the first superclass equal to base. If base is not an ancestor,
            // the walk reaches Object and the method returns null.
            if (superClass == base)
            {
                Type type = bindings.get(base.getTypeParameters()[index]);
                // A type variable that stays unresolved falls back to its first bound, unless that
                // bound is Object.
                if (type instanceof TypeVariable && ((TypeVariable<?>) type).getBounds().length > 0
                        && ((TypeVariable<?>) type).getBounds()[0] != Object.class)
                    type = ((TypeVariable<?>) type).getBounds()[0];
                // A parameterized argument such as List<String> is reduced to its raw class, List.
                if (type instanceof ParameterizedType)
                    type = ((ParameterizedType) type).getRawType();
                return type instanceof Class ? (Class<?>) type : null;
            }

            c = superClass;
        }

        return null;
    }
}
