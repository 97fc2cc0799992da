/*
 * Query page for schedule operation logs, newest first. The title field filters with like, and
 * start and end times bound bakTime from below and above. A fixed extra condition keeps only logs
 * on schedules of the selected department or of its members. The department is not a plain filter
 * but is bound into that condition as :deptId.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.sql.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.crud.view.FieldCell;

@Service(url = "/oa/schedule/bakLog")
public class ScheduleBakQuery extends DeptOwnedEditableCrud<ScheduleBak,Long> {

    /**
     *操作事件
     * */
    @Like
    private String title;

    private Long scheduleId;
    @Lower(column = "bakTime")
    private Date startTime;

    @Upper(column = "bakTime")
    private Date endTime;
    /***
     * 枚举操作
     */
    private LogAction logAction;

    public ScheduleBakQuery(){
        // Sorting is fixed to bakTime descending; getOrderField returns null, so there is no
        // manual ordering field.
        addOrderBy("bakTime",OrderType.desc);
    }
    /**
     * Kept out of the generated conditions, so the department applies only through :deptId in
     * getComplexCondition.
     */
    @NotCondition
    @Override
    public Integer getDeptId() {
        return super.getDeptId();
    }

    @Override
    public String getOrderField() {return null;}

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public LogAction getLogAction() {
        return logAction;
    }

    public void setLogAction(LogAction logAction) {
        this.logAction = logAction;
    }
    @Override
    protected void beforeQuery() throws Exception {
        super.beforeQuery();
        // Sets the default department before querying, which the :deptId parameter depends on.
        setDefaultDeptId();
    }

    @Override
    public String getAlias() {
        // The log alias prefixes the fields in getComplexCondition.
        return "log";
    }

    /**
     *仅查询部门内员工日程及部门自身日程的操作日志
     * */
    protected String getComplexCondition() throws Exception {
        // Since and binds tighter than or, a row matches in two cases. Either tag is 0 and
        // targetId is a user with a UserDept row for the department, or tag is 1 and targetId is
        // the department itself.
        return "log.tag=0 and log.targetId in (select d.userId from UserDept d where d.deptId=:deptId) or log.tag=1 and log.targetId=:deptId";    }

    protected Object createListView() throws Exception {
        ComplexTableView view = new ComplexTableView(new AuthDeptDisplay(),"deptId",false);
        view.setTitle("操作记录");
        view.addComponent("操作","logAction");
        view.addComponent("事件","title");
        view.addComponent("操作时间","startTime","endTime");
        view.addComponent("日程ID","scheduleId");
        // userName is computed, so this column sorts by userId. Likewise the department column
        // sorts by dept.leftValue, and the computed target column cannot be sorted.
        view.addColumn("操作人",new FieldCell("userName").setOrderField("userId")).setWidth("150");
        view.addColumn("操作人所属部门",new FieldCell("deptAllName").setOrderField("dept.leftValue")).setWidth("200").setWrap(true);
        view.addColumn("操作时间","bakTime").setWidth("200");
        view.addColumn("操作","logAction").setWidth("100");
        view.addColumn("类型","tag").setWidth("100");
        view.addColumn("所属",new FieldCell("target").setOrderable(false)).setWidth("200").setWrap(true);
        // The detail is stored as a char array and shown as text, blank when missing.
        view.addColumn("详情", (CellDisplayer) entity ->{
            char[] message = ((ScheduleBak)entity).getMessage();
            return message==null ? "":new String(message);
        }).setWrap(true).setWidth("300");
        view.addButton(Buttons.query());
        return view;
    }
}
