/*
 * Registers send numbers (发文字号) for a department, with list filtering by registration time range,
 * number text and number type. Each save stamps the current user and time. afterSave then reports
 * the used serial to the WordNumber sequence for the chosen number type. checkSendNumber is a POST
 * service that compares the entity's number against existing flow documents and earlier
 * registrations. It returns the document title for a flow match, "#" for a clash with another
 * record, or null when the number is free.
 */
package com.jalderia.ods.record;

import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.ods.sendnumber.SendNumberDao;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.wordnumber.WordNumber;

import java.sql.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 发文字号登记
 */
@Service(url = "/ods/record/sendnumber")
public class SendNumberRecordCrud extends DeptOwnedNormalCrud<SendNumberRecord, Long>
{
    @Inject
    private SendNumberDao sendNumberDao;

    @Inject
    private OdFlowDao odFlowDao;

    @Inject
    private SendNumberRecordDao sendNumberRecordDao;

    public SendNumberRecordCrud()
    {
        // Newest registrations first; the ordering is added once when the service is constructed.
        addOrderBy("createTime", OrderType.desc);
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    /**
     * Lower and upper bounds on createTime; together they back the single 登记时间 range component in
     * the list view.
     */
    @Lower(column = "createTime")
    private Date time_start;

    @Upper(column = "createTime")
    private Date time_end;

    /**
     * Matched with a like condition against the record's sendNumber column.
     */
    @Like
    private String sendNumber;

    /**
     * Filters the list by number type and is also the third argument of the flow-instance lookup
     * in checkSendNumber, taken from this field rather than from the entity.
     */
    private Integer sendNumberId;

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

    public String getSendNumber()
    {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber)
    {
        this.sendNumber = sendNumber;
    }

    public Integer getSendNumberId()
    {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId)
    {
        this.sendNumberId = sendNumberId;
    }

    @NotSerialized
    private List<SendNumber> sendNumbers;

    /**
     * Serves as the option list for both the filter field and the form's entity.sendNumberId. It
     * is loaded once per instance for the current department and then reused from the cached
     * field.
     */
    @Select(field = {"sendNumberId", "entity.sendNumberId"})
    public List<SendNumber> getSendNumbers() throws Exception
    {
        if (sendNumbers == null)
            sendNumbers = sendNumberDao.getSendNumbers(getDeptId());
        return sendNumbers;
    }
    
    @Override
    protected void beforeShowList() throws Exception
    {
        setDefaultDeptId();
    }
    
    @Override
    public boolean beforeSave() throws Exception
    {
        // User and time are set on the server for every save, replacing anything the form sent;
        // returning true lets the save proceed.
        getEntity().setUserId(userOnlineInfo.getUserId());
        getEntity().setCreateTime(new java.util.Date());
        return true;
    }
    
    @Override
    @Forward(page = "/ods/record/sendnumber.ptl")
    public String add(String forward) throws Exception
    {
        return super.add(forward);
    }

    @Override
    @Forward(page = "/ods/record/sendnumber.ptl")
    public String show(Long id, String forward) throws Exception
    {
        return super.show(id, forward);
    }

    protected Object createListView() throws Exception
    {
        // A department-grouped table keyed by deptId is used when authDeptIds is null or holds
        // more than one department; exactly one department gets a plain paged table.
        PageTableView view = authDeptIds == null || authDeptIds.size() > 1 ?
            new ComplexTableView(new AuthDeptDisplay(), "deptId"): new PageTableView();

        view.addComponent("发文字号", "sendNumber");
        view.addComponent("登记时间", "time_start", "time_end");
        view.addComponent("发文类型", "sendNumberId");

        view.addColumn("发文字号", "sendNumber").setWidth("200");
        view.addColumn("登记人", "user.userName").setWidth("100");
        view.addColumn("登记时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm")).
            setWidth("135").setAlign(Align.center);
        view.addColumn("发文类型", "sendNumberObject.sendNumberName").setWidth("150");
        view.addColumn("备注", "remark");
        view.importJs("/ods/record/sendnumber.js");
        view.defaultInit(false);
        return view;
    }

    public void afterSave() throws Exception
    {
        // The superclass step runs first, so the record is already saved before the serial is
        // reported.
        super.afterSave();
        Integer sendNumberId = getEntity().getSendNumberId();
        // Runs only when a number type was chosen. That type's number pattern builds a WordNumber
        // scoped to the record's department with type "od", and the registered number string is
        // passed to useSerials.
        if (sendNumberId != null)
        {
            SendNumber sendNumberEntity = sendNumberDao.getSendNumber(sendNumberId);
            WordNumber wordNumber = new WordNumber(sendNumberEntity.getSendNumber());
            wordNumber.setDeptId(getEntity().getDeptId());
            wordNumber.setType("od");
            wordNumber.useSerials(getEntity().getSendNumber());
        }
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public String checkSendNumber() throws Exception
    {
        // The number and department come from the submitted entity, so the form must bind them
        // before this call.
        SendNumberRecord entity = getEntity();
        String sendNumber = entity.getSendNumber();
        Integer deptId = entity.getDeptId();

        // 检查是否重复，已有发文使用此字号时返回其标题
        SendFlowInstance sendFlowInstance = odFlowDao.
            getSendFlowInstanceBySendNumber(deptId, sendNumber, sendNumberId);
        if (sendFlowInstance != null)
            return sendFlowInstance.getDocument().getTitle();

        //检查已经登记过的，重复时返回"#"
        SendNumberRecord sendNumberRecord = sendNumberRecordDao.
            getSendNumberRecordBySendNumber(deptId, sendNumber);
        if (sendNumberRecord != null)
        {
            // A match is tolerated only when it is the record being edited. A new record (null
            // recordId) matching any existing registration returns "#", as does an edit of record
            // 5 that collides with record 9.
            if (entity.getRecordId() == null || !entity.getRecordId().equals(sendNumberRecord.getRecordId()))
                return "#";
        }

        // Null means no clash was found in either source.
        return null;
    }
}
