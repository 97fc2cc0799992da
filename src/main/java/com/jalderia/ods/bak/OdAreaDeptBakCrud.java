/*
 * Runs the web page for area department backup records: a list, an editable dialog for new records
 * and a read-only dialog for viewing one. The list is sorted newest first. It can be narrowed by a
 * partial name match, by a lower and an upper bound on createTime, and by file type. New records
 * default to the SEND type and every content option, and on insert they are stamped with the time
 * and the current user's department and user id. Option lists for the send number and receive type
 * fields come from the select providers, and a separate endpoint streams a backup's stored zip
 * file.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.receivetype.ReceiveTypeTreeModel;
import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.platform.commons.crud.Actions;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SystemCrudUtils;
import com.jalderia.platform.login.UserOnlineInfo;

import java.sql.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.file.CommonFile;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCheckboxGroup;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/bak/areaDept")
public class OdAreaDeptBakCrud extends BaseNormalCrud<OdAreaDeptBak, Integer>
{
    @Inject
    private OdDeptBakService service;

    /**
     * Forward value that marks the read-only dialog. The list's "查看备份信息" button passes it through
     * Actions.show, and createShowView compares getForward() against it to choose the layout.
     */
    private static final String READ = "read";

    @NotSerialized
    private ReceiveTypeTreeModel receiveTypeTree;

    /**
     * Lower bound on the createTime column. It pairs with time_end, and both are bound to the
     * list's "创建时间" range inputs.
     */
    @Lower(column = "createTime")
    private Date time_start;

    /**
     * Upper bound on the createTime column, filled from the second input of the "创建时间" range.
     */
    @Upper(column = "createTime")
    private Date time_end;

    private Integer receiveTypeId;

    private OdDeptBakType type;

    private Integer creator;

    /**
     * 备份名称
     */
    @Like
    private String backName;

    /**
     * Sorts the list by createTime, newest first.
     */
    public OdAreaDeptBakCrud()
    {
        addOrderBy("createTime", OrderType.desc);
    }

    public Date getTime_start()
    {
        return time_start;
    }

    public void setTime_start(Date time_start)
    {
        this.time_start = time_start;
    }

    public Date getTime_end()
    {
        return time_end;
    }

    public void setTime_end(Date time_end)
    {
        this.time_end = time_end;
    }

    public OdDeptBakType getType()
    {
        return type;
    }

    public void setType(OdDeptBakType type)
    {
        this.type = type;
    }

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    public String getBackName()
    {
        return backName;
    }

    public void setBackName(String backName)
    {
        this.backName = backName;
    }

    /**
     * Fills in defaults for a record that is not yet saved: SEND type, and every OdDeptBakContent
     * value, so all content boxes start checked.
     */
    @Override
    public void initEntity(OdAreaDeptBak entity) throws Exception
    {
        super.initEntity(entity);

        entity.setType(OdDeptBakType.SEND);
        entity.setContents(OdDeptBakContent.values());
    }

    /**
     * If a loaded record has null or empty contents, all values are put back. Because beforeSave
     * stores null as an empty array, a record saved with no box checked reopens with every box
     * checked.
     */
    @Override
    public void afterLoad() throws Exception
    {
        super.afterLoad();

        if (getEntity().getContents() == null || getEntity().getContents().length == 0)
        {
            getEntity().setContents(OdDeptBakContent.values());
        }
    }

    /**
     * Turns null contents into an empty array, so the stored value is never null. It always
     * returns true, so the save never stops here.
     */
    @Override
    public boolean beforeSave() throws Exception
    {
        if (getEntity().getContents() == null)
        {
            getEntity().setContents(new OdDeptBakContent[0]);
        }

        return true;
    }

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * These fields are stamped only on insert, so an update keeps the original creator, department
     * and time. The result comes from the parent's check.
     */
    @Override
    public boolean beforeInsert() throws Exception
    {
        getEntity().setCreateTime(new java.util.Date());
        getEntity().setCreateDeptId(userOnlineInfo.getDeptId());
        getEntity().setCreator(userOnlineInfo.getUserId());

        return super.beforeInsert();
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        // The parent hook runs first, and then creator is set to the id of the user who is logged
        // in, each time the list is about to be shown.
        super.beforeShowList();

        setCreator(userOnlineInfo.getUserId());
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);

        view.addComponent("名称", "backName");
        view.addComponent("创建时间", "time_start", "time_end");
        view.addComponent("文件类型", "type");
        view.addColumn("名称", "backName");
        view.addColumn("创建时间", "createTime").setAlign(Align.left);
        view.addColumn("创建人","createUser.userName").setWidth("100");
        view.addColumn("文件类型", "type").setWidth("60");
        view.addColumn("发文类型", "sendNumber.sendNumberName");
        view.addColumn("收文类别", "receiveType.receiveTypeName");
        view.addColumn("开始时间", "startTime").setAlign(Align.left);
        view.addColumn("结束时间", "endTime").setAlign(Align.left);

        // The link shows only on rows whose path is not null, and it passes the row's path to
        // System.openPage.
        view.addColumn("查看", new ConditionComponent()
                .add("path!=null", new CHref("查看").setAction("System.openPage('${path}')"))).setWidth("60");

        view.addColumn("操作", new CUnion(new CButton("查看备份信息", Actions.show(READ)))).setWidth("90");

        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());
        view.addButton(Buttons.query());

        view.importJs("/ods/bak/areaDeptBak.js");

        return view;
    }

    /**
     * The parent's forward result is discarded, and the platform's edit forward is returned for
     * every key and forward value.
     */
    @Override
    public String show(Integer key, String forward) throws Exception
    {
        super.show(key, forward);

        return SystemCrudUtils.editForward("", this);
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        String forward = getForward();
        // The null check comes first, so a missing forward falls through to the editable layout.
        if (forward != null && forward.equals(READ))
        {
            view.setPage("/platform/commons/edit_big.ptl");

            view.addComponent("名称", "backName").setProperty("readOnly", true);
            view.addComponent("文件类型", "type").setProperty("readOnly", true);
            view.addComponent("发文类型", "sendNumberId").setProperty("readOnly", true);
            // The field holds an id, so the receive type's name is passed as display text. It is
            // an empty string when the record has no receive type.
            view.addComponent("收文类别", "receiveTypeId").setProperty("text",
                    getEntity().getReceiveType() != null ? getEntity().getReceiveType().getReceiveTypeName() : "").
                    setProperty("readOnly", true);
            view.addComponent("开始时间", "startTime").setProperty("readOnly", true);
            view.addComponent("结束时间", "endTime").setProperty("readOnly", true);
            // The checkbox group and the row that wraps it are both marked read-only.
            view.addComponent("导出内容", new CCheckboxGroup("contents").setProperty("readOnly", true)).
                    setProperty("readOnly", true);
            view.addComponent("公文状态", "odDeptBakStatus").setProperty("readOnly", true);
            view.addComponent("关键词", new CCheckboxGroup("keywords").setProperty("readOnly", true)).setProperty("readOnly", true);

            view.addButton(Buttons.close());
        }
        else
        {
            view.setPage("/platform/commons/edit_big.ptl");

            view.addComponent("名称", "backName", true);
            // Changing the file type calls the typeChange() script function on the page.
            view.addComponent("文件类型", "type").setProperty("onchange", "typeChange()");
            view.addComponent("发文类型", "sendNumberId");
            view.addComponent("收文类别", "receiveTypeId").setProperty("text",
                    getEntity().getReceiveType() != null ? getEntity().getReceiveType().getReceiveTypeName() : "");
            view.addComponent("开始时间", "startTime", true);
            view.addComponent("结束时间", "endTime", true);
            view.addComponent("导出内容", new CCheckboxGroup("contents"));
            view.addComponent("公文状态", "odDeptBakStatus");
            view.addComponent("关键词", new CCheckboxGroup("keywords"));

            view.addDefaultButtons();
        }

        view.importJs("/ods/bak/areaDeptBak.js");
        view.importCss("/ods/bak/dept.css");

        return view;
    }

    /**
     * Options for sendNumberId in both the query form and the entity form. They are limited to the
     * department of the user who is logged in.
     */
    @NotSerialized
    @Select(field = {"sendNumberId", "entity.sendNumberId"})
    public List<SendNumber> getAllSendNumbers() throws Exception
    {
        return service.getDao().getSendNumbers(userOnlineInfo.getDeptId());
    }

    /**
     * The tree's department is chosen once, on first call: the record's creating department if it
     * has one, otherwise the current user's. For example, if dept 7 opens a record created by dept
     * 5, it gets dept 5's tree.
     */
    @NotSerialized
    @Select(field = {"receiveTypeId", "entity.receiveTypeId"})
    public ReceiveTypeTreeModel getAllReceiveTypes() throws Exception
    {
        if (receiveTypeTree == null)
        {
            receiveTypeTree = new ReceiveTypeTreeModel();
            if (getEntity() != null && getEntity().getCreateDeptId() != null)
            {
                receiveTypeTree.setDeptId(getEntity().getCreateDeptId());
            }
            else
            {
                receiveTypeTree.setDeptId(userOnlineInfo.getDeptId());
            }
        }

        return receiveTypeTree;
    }

    /**
     * {$0} binds bakId, and the record is loaded as an OdDeptBak. It returns the stored file named
     * backName + ".zip", or null when the path is empty or the file is absent.
     */
    @SuppressWarnings("ConstantConditions")
    @Service(url = "/ods/bak/dept/{$0}/down")
    public InputFile download(Integer bakId) throws Exception
    {
        OdDeptBak bak = service.getDao().getOdDeptBak(bakId);
        String filePath = bak.getPath();

        if (!StringUtils.isEmpty(filePath))
        {
            CommonFile file = service.getCommonFileService().getFile(filePath);
            if (file != null && file.exists())
                return new InputFile(file.getInputable(), bak.getBackName() + ".zip");
        }

        return null;
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }
}
