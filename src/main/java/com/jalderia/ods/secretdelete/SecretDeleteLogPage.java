/*
 * Serves a filterable list of the deletion log entries that SecretDeletePage.deleteSecret saves,
 * newest first. Its fields hold the filter inputs that the list view binds to: type code, deleting
 * user and a deleteTime range. createListView builds the filter bar, the query button and the
 * columns, and turns stored type codes back into readable labels.
 */
package com.jalderia.ods.secretdelete;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.PageUserSelector;

import java.sql.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.BaseSimpleCell;
import net.cyan.crud.view.components.CCombox;

/**
 * 涉密记录删除日志管理
 */
@Service(url = "/ods/secret/delete/log/page")
public class SecretDeleteLogPage extends BaseQueryCrud<SecretDeleteLog,String>
{
    /**
     * 文档类型
     */
    private String type;

    /**
     * 删除人
     */
    private Integer deleteUserId;

    /**
     * 删除时间
     */
    @Lower(column = "deleteTime")
    private Date deleteTimeLower;

    /**
     * Upper end of the deleteTime range filter, paired with deleteTimeLower through the column
     * named in both annotations.
     */
    @Upper(column = "deleteTime")
    private Date deleteTimeUpper;

    public SecretDeleteLogPage()
    {
        // Default ordering: most recent deleteTime first.
        addOrderBy("deleteTime", OrderType.desc);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Integer getDeleteUserId()
    {
        return deleteUserId;
    }

    public void setDeleteUserId(Integer deleteUserId)
    {
        this.deleteUserId = deleteUserId;
    }

    public Date getDeleteTimeLower()
    {
        return deleteTimeLower;
    }

    public void setDeleteTimeLower(Date deleteTimeLower)
    {
        this.deleteTimeLower = deleteTimeLower;
    }

    public Date getDeleteTimeUpper()
    {
        return deleteTimeUpper;
    }

    public void setDeleteTimeUpper(Date deleteTimeUpper)
    {
        this.deleteTimeUpper = deleteTimeUpper;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        // Option keys INS, SEN and REC are the same three-letter codes that deleteSecret stores in
        // the log's type, so filtering on them matches saved entries.
        view.addComponent("类型",
                new CCombox("type", new KeyValue[]{new KeyValue("INS", "仅流程"),
                        new KeyValue("SEN", "发文"), new KeyValue("REC", "收文")}));
        view.addComponent("删除人", "deleteUserId");
        // One date range component drives both bound fields, deleteTimeLower and deleteTimeUpper.
        view.addComponent("删除时间", "deleteTimeLower", "deleteTimeUpper");

        view.addButton(Buttons.query());

        view.addColumn("类型", new BaseSimpleCell()
        {
            @Override
            public Object getValue(Object targetObject) throws Exception
            {
                // Rows are SecretDeleteLog entities, and the code maps to the same labels as the
                // filter combo; e.g. SEN shows as the send-document label.
                SecretDeleteLog log = (SecretDeleteLog) targetObject;
                if ("INS".equals(log.getType()))
                    return "仅流程";
                else if ("SEN".equals(log.getType()))
                    return "发文";
                else if ("REC".equals(log.getType()))
                    return "收文";
                // Any other or null type code renders as an empty cell rather than failing.
                return "";
            }
        }).setAlign(Align.center);
        view.addColumn("标题", "title");
        // userName is the creator or receiver captured before the record was deleted, not the
        // deleting user.
        view.addColumn("创建/接收人", "userName").setAlign(Align.center);
        view.addColumn("删除人", "deleteUserName").setAlign(Align.center);
        view.addColumn("删除时间", "deleteTime").setAlign(Align.center);
        return view;
    }

    /**
     * Supplies the user picker bound to deleteUserId; the annotation keeps the selector itself out
     * of serialization.
     */
    @NotSerialized
    @Select(field = "deleteUserId")
    public PageUserSelector getAllTreeModel() throws Exception
    {
        return new PageUserSelector();
    }
}
