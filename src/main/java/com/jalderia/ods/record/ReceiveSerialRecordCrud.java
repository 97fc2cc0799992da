/*
 * Registers, edits and lists receive serial records for a department, and serves small post calls
 * that a form uses to check and number serials. Saving stamps the current user and time, then
 * reports the serial to ReceiveTypeService when the record has a receive type. A non-empty
 * serialName sends add and show to a second page and removes the receive type filter, column and
 * script from the list. nextSerial and currentSerial read the word number counter named by
 * serialName for the current department and year.
 */
package com.jalderia.ods.record;

import com.jalderia.ods.exchange.ExchangeReceiveDao;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.receivetype.ReceiveTypeService;
import com.jalderia.ods.receivetype.ReceiveTypeTreeModel;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.wordnumber.Serial;
import com.jalderia.platform.wordnumber.WordNumberDao;

import java.sql.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Forwards;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/record/receiveserial")
public class ReceiveSerialRecordCrud extends DeptOwnedNormalCrud<ReceiveSerialRecord, Long>
{
    @Inject
    private ExchangeReceiveDao receiveDao;

    @Inject
    private ReceiveTypeService receiveTypeService;

    @Inject
    private ReceiveSerialRecordDao receiveSerialRecordDao;

    @Inject
    private WordNumberDao wordNumberDao;

    /**
     * time_start and time_end bound createTime from below and above in list searches.
     */
    @Lower(column = "createTime")
    private Date time_start;

    @Upper(column = "createTime")
    private Date time_end;

    @Like
    private String serial;

    private Integer receiveTypeId;

    private ReceiveTypeTreeModel receiveTypeTree;

    private String serialName;

    public ReceiveSerialRecordCrud()
    {
        addOrderBy("createTime", OrderType.desc);
    }

    @Override
    public String getOrderField()
    {
        return null;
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

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public Integer getReceiveTypeId()
    {
        return receiveTypeId;
    }

    public void setReceiveTypeId(Integer receiveTypeId)
    {
        this.receiveTypeId = receiveTypeId;
    }

    public String getSerialName()
    {
        return serialName;
    }

    public void setSerialName(String serialName)
    {
        this.serialName = serialName;
    }

    @Select(field = {"receiveTypeId", "entity.receiveTypeId"})
    public ReceiveTypeTreeModel getReceiveTypeTree()
    {
        if(receiveTypeTree == null)
        {
            receiveTypeTree = new ReceiveTypeTreeModel();
            receiveTypeTree.setDeptId(getDeptId());
            receiveTypeTree.setType(0);
        }

        return receiveTypeTree;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        setDefaultDeptId();
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // The user and time are overwritten whenever this hook runs, whatever the form sent.
        getEntity().setUserId(userOnlineInfo.getUserId());
        getEntity().setCreateTime(new java.util.Date());

        return true;
    }

    @Override
    public void afterSave() throws Exception
    {
        super.afterSave();

        // Only records with a receive type pass their serial, type and department to
        // useSerialValue, after the parent's save handling.
        Integer receiveTypeId = getEntity().getReceiveTypeId();
        if (receiveTypeId != null)
        {
            receiveTypeService.useSerialValue(getEntity().getSerial(), receiveTypeId, getEntity().getDeptId(),
                    null);
        }
    }

    @Override
    @Forwards({@Forward(page = "/ods/record/receiveserial.ptl"), @Forward(name = "serial2",
            page = "/ods/record/receiveserial2.ptl")})
    public String add(String forward) throws Exception
    {
        super.add(forward);

        // An empty serialName keeps the default page; any other value selects the serial2 forward.
        if(StringUtils.isEmpty(serialName))
            return null;
        else
            return "serial2";
    }

    @Override
    @Forwards({@Forward(page = "/ods/record/receiveserial.ptl"), @Forward(name = "serial2",
            page = "/ods/record/receiveserial2.ptl")})
    public String show(Long key, String forward) throws Exception
    {
        super.show(key, forward);

        if(StringUtils.isEmpty(serialName))
            return null;
        else
            return "serial2";
    }

    @Override
    protected Object createListView() throws Exception
    {
        // Unlike the log query, a single authorised department is enough to drop the department
        // tree. A null set or two or more departments gets a tree keyed by deptId, and one
        // department gets a plain table.
        PageTableView view = authDeptIds == null || authDeptIds.size() > 1 ? new ComplexTableView(
                new AuthDeptDisplay(), "deptId") : new PageTableView();
        view.addComponent("收文序号", "serial");
        view.addComponent("登记时间", "time_start", "time_end");

        // The receive type filter, column and script below appear only when serialName is empty.
        if(StringUtils.isEmpty(serialName))
            view.addComponent("收文类型", "receiveTypeId");

        view.addColumn("收文序号", "serial").setWidth("200");
        view.addColumn("登记人", "user.userName").setWidth("100");
        view.addColumn("登记时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm")).setWidth("135")
                .setAlign(Align.center);

        if(StringUtils.isEmpty(serialName))
            view.addColumn("收文类型", "receiveType.receiveTypeName").setWidth("150");

        view.addColumn("备注", "remark");

        if(StringUtils.isEmpty(serialName))
            view.importJs("/ods/record/receiveserial.js");

        view.defaultInit(false);

        return view;
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public String checkSerial() throws Exception
    {
        ReceiveSerialRecord serialRecord = getEntity();
        String serial = serialRecord.getSerial();
        Integer deptId = serialRecord.getDeptId();

        //先查收文交换
        ReceiveBase receiveBase = receiveDao.getReceiveBySerial(deptId, serial);
        if(receiveBase != null)
            return receiveBase.getDocument().getTitle();

        //再查收文序号
        ReceiveSerialRecord usedRecord =
                receiveSerialRecordDao.getReceiveSerialRecordSerial(deptId, serial);
        // This parses as usedRecord == null || (recordId set && ids equal). Editing record 5 and
        // finding record 5 returns null, while a new record with a null id that finds record 5
        // returns "#".
        if(usedRecord == null || serialRecord.getRecordId() != null
                && serialRecord.getRecordId().equals(usedRecord.getRecordId()))

            return null;  //未被其他记录使用
        else
            return "#";  //已使用
    }

    @ObjectResult
    @Service(method = HttpMethod.post)
    @NotSerialized
    public Integer nextSerial() throws Exception
    {
        // Asks the counter keyed by "od", this department, the current year and serialName for a
        // value.
        return wordNumberDao.getSerialValue("od", getDeptId(), DateUtils.getYear(), serialName);
    }

    @ObjectResult
    @Service(method = HttpMethod.post)
    @NotSerialized
    public Integer currentSerial() throws Exception
    {
        Serial serial = wordNumberDao.getSerial("od", getDeptId(), DateUtils.getYear(), serialName);
        // With no counter yet the result is 0; otherwise it is one less than the stored value, so
        // a stored 12 reports 11.
        if(serial == null)
            return 0;

        return serial.getSerialValue() - 1;
    }
}
