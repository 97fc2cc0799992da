/*
 * Query page over organization operation logs, served at /OrgOperationLog. createListView builds
 * the filter form (type, target, action, operator and time range), the result table and the export
 * button, and imports organlog.js. Filter values come in through the bean properties. getTargetIds
 * cleans the target ids before they are used. selectMembers searches users or departments by name
 * for target picking and returns ids keyed by display name.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.QueryResult;
import net.cyan.crud.annotation.In;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CData;
import net.cyan.nest.annotation.Inject;

/**
 * 机构人员操作日志查询
 *
 */
@Service(url = "/OrgOperationLog")
public class OrgOperationLogQuery extends UserLogQuery<OrgOperationLog>
{
    /**
     * Used only by selectMembers.
     */
    @Inject
    private OrganDao organDao;

    /**
     * 操作动作
     */
    private OrganLogAction organLogAction;

    /**
     * 类型  User()人员 Dept()机构
     */
    private String type = User.class.getSimpleName();

    /**
     * Label map built lazily by getTypes and cached for this instance.
     */
    private Map<String, String> types;

    /**
     * 操作对象
     */
    @In("targetId")
    private Long[] targetIds;

    public OrganLogAction getOrganLogAction()
    {
        return organLogAction;
    }

    public void setOrganLogAction(OrganLogAction organLogAction)
    {
        this.organLogAction = organLogAction;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Filtering reassigns the field, so later calls see the cleaned array. Entries that
     * Null.isNull accepts are removed.
     */
    public Long[] getTargetIds()
    {
        if(targetIds != null)
            targetIds = Arrays.stream(targetIds).filter(i -> !Null.isNull(i)).toArray(Long[]::new);

        // An array that is empty after filtering is reported as null, the same as no array at all.
        return targetIds != null && targetIds.length > 0 ? targetIds : null;
    }

    public void setTargetIds(Long[] targetIds)
    {
        this.targetIds = targetIds;
    }

    @NotSerialized
    @Select(field = "type")
    public Map<String, String> getTypes() throws Exception
    {
        // The keys are simple class names ("Dept", "User"). They match the default type and the
        // "User" test in selectMembers.
        if (types == null)
        {
            types = new HashMap<>();

            types.put(Dept.class.getSimpleName(), "部门");

            types.put(User.class.getSimpleName(), "用户");
        }

        return types;
    }

    /**
     * Only delegates to the parent.
     */
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();
    }

    /**
     * Exposes the parent's paging as a POST service.
     */
    @Service(method = HttpMethod.post)
    public QueryResult<?> loadPage(Integer pageNo) throws Exception
    {
        return super.loadPage(pageNo);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        // The type combo cannot be empty. A change calls changeType(this).
        view.addComponent("类型", new CCombox("type", getTypes()).setNullable(false)).setProperty("onchange", "changeType(this)");
        // Clicking the target field calls showModal().
        view.addComponent("操作对象", "targetNames").setProperty("onclick", "showModal()").setProperty("readOnly", null)
                .setProperty("style", "cursor: pointer;");

        // Each option's key is the enum ordinal as a string, with getName as the label. For
        // example, the first constant has key "0".
        view.addComponent("动作", new CCombox("organLogAction", Arrays.stream(OrganLogAction.values())
                .map(i -> new KeyValue<>(String.valueOf(i.ordinal()), i.getName())).toArray()));

        view.addComponent("操作者", "userName");

        view.addComponent("操作时间", "time_start", "time_end");

        view.addButton(Buttons.query());

        view.addButton(Buttons.export("xls"));

        view.addColumn("操作者", "userName");
        view.addColumn("动作", new FieldCell("organLogAction.name").setOrderable(false));
        view.addColumn("操作对象", new FieldCell("targetName").setOrderable(false));
        // Maps the stored simple class name to its label through getTypes. An unknown type shows
        // null.
        view.addColumn("类型", new BaseSimpleCell()
        {
            public Object getValue(Object o) throws Exception
            {
                return getTypes().get(OrgOperationLog.class.cast(o).getType());
            }
        });
        view.addColumn("操作时间", "logTime");
        // The remark column expands to the free width and wraps its text.
        view.addColumn("说明", new FieldCell("remark").setOrderable(false)).setAutoExpand(true).setWrap(true);

        view.importJs("/platform/log/organlog.js");

        return view;
    }

    protected ExportParameters getExportParameters() throws Exception
    {
        // The exported file uses this title.
        return new ExportParameters("操作日志");
    }

    @Service
    @ObjectResult
    public List<KeyValue<String>> selectMembers(String word, String type) throws Exception
    {
        Map<String, String> result = new HashMap<>();

        int max = 10;

        // Only "User" searches users. Any other type searches departments. Users match on the
        // prefix word%, departments on the substring %word%, and both are limited to 10 rows.
        if ("User".equals(type))
        {
            organDao.queryAllUsersByName((word + "%"), 10).forEach(u ->
            {
                // Users with the same name share one entry, and their ids are joined by commas.
                // For example, two users both named Li with ids 3 and 8 give "3,8".
                String s = result.merge(u.getUserName(), u.getUserId().toString(), (a, b) -> a + "," + b);
            });
        }
        else
        {
            organDao.queryAllDeptsByName("%" + word + "%", 10)
                    .forEach(d ->
                    {
                        // Departments are grouped by allName, not by their short name.
                        String s = result.merge(d.allName(), d.getDeptId().toString(), (a, b) -> a + "," + b);
                    });
        }

        // Each KeyValue gets the id list first and the name second. HashMap leaves the order of
        // the entries unspecified.
        return result.entrySet().stream().map(entry -> new KeyValue<>(entry.getValue(), entry.getKey()))
                .collect(Collectors.toList());
    }
}
