/*
 * Persistent log record of one operation on a schedule. saveBak copies a snapshot of the schedule,
 * the acting user and department, and a rendered detail text, then stores the record. The
 * read-only getters resolve user, department and target names through injected static providers
 * for the log list. The index on tag, targetId and bakTime matches queries that filter by owner
 * and sort by time.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.log.LogAction;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Indexes;

@Entity(table = "ODSCHEDULEBAK", keys ="bakId")
@Indexes({@Index(columns = {"tag", "targetId", "bakTime"})})
public class ScheduleBak {

    @Inject
    private static Provider<OrganDao> organDao;
    @Inject
    private static Provider<DeptService> deptService;
    @Inject
    private static Provider<UserOnlineInfo> userOnlineInfoProvider;

    // Record key; equals and hashCode rely on it alone.
    @Generatable(length = 12)
    private Long bakId;

    private LogAction logAction;
    /**
     * 所属日程
     */
    @Index
    @ColumnDescription(type = "number(9)")
    private Integer scheduleId;
    /**
     * 提醒事项
     */
    @ColumnDescription(type = "varchar(512)")
    private String title;
    /**
     * 标签所属id
     */
    @ColumnDescription(type = "number(12)")
    private Integer targetId;
    /**
     * 日程标签
     */
    private ScheduleTag tag;
    /**
     * 操作人
     */
    @ColumnDescription(type = "number(9)")
    private Integer userId;
    @NotSerialized
    private User user;

    /**
     * 操作人所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;
    @NotSerialized
    private Dept dept;
    /**
     * 操作时间
     * */
    private Date bakTime;
    /**
     * 详情
     * */
    private char[] message;

    public Long getBakId() {
        return bakId;
    }

    public void setBakId(Long bakId) {
        this.bakId = bakId;
    }

    public LogAction getLogAction() {
        return logAction;
    }

    public void setLogAction(LogAction logAction) {
        this.logAction = logAction;
    }

    public Integer getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public ScheduleTag getTag() {
        return tag;
    }

    public void setTag(ScheduleTag tag) {
        this.tag = tag;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

    public Date getBakTime() {
        return bakTime;
    }

    public void setBakTime(Date bakTime) {
        this.bakTime = bakTime;
    }

    public char[] getMessage() {
        return message;
    }

    public void setMessage(char[] message) {
        this.message = message;
    }
    // null stays null; other text is kept as a char array, which the detail column turns back into
    // a string.
    public void setMessage(String message) {
        this.message = message == null ? null : message.toCharArray();
    }
    // Returns an empty string rather than null when no user is recorded, so list cells show blank.
    public String getUserName() throws Exception{
        return userId == null ? "" : organDao.get().getUserName(userId);
    }

    // Same blank fallback as getUserName, for the department's full name.
    public String getDeptAllName() throws Exception{
        return deptId == null ? "" : deptService.get().getDept(deptId).allName();
    }

    // targetId holds a user id for user-tagged records and a department id otherwise. Any tag
    // other than user, including null, is resolved as a department.
    public String getTarget() throws Exception{
        if(ScheduleTag.user.equals(tag))
            return organDao.get().getUserName(targetId);
        else
            return deptService.get().getDept(targetId).allName();
    }


    public String getAction() throws Exception{
        return DataConvert.getEnumString(logAction);
    }


    /**
     *操作记录日志
     */
    public void saveBak(Schedule schedule, LogAction action) throws Exception {
        // Fills this record from the schedule and the online user, then inserts it. The passed
        // schedule is also changed: null-marked remind times are cleared and missing participant
        // names are filled in.
        setBakTime(new Date());
        setScheduleId(schedule.getScheduleId());
        setTitle(schedule.getTitle());
        setTag(schedule.getTag());
        // A user-tagged schedule is attributed to its creator, any other to its department,
        // matching how getTarget reads targetId back.
        setTargetId(ScheduleTag.user.equals(schedule.getTag())?schedule.getCreator():schedule.getDeptId());
        setLogAction(action);
        setUserId(userOnlineInfoProvider.get().getUserId());
        setDeptId(userOnlineInfoProvider.get().getDeptId());
        // Remind times the Null helper treats as null become real null before the schedule is
        // rendered into the detail text.
        if(Null.isNull(schedule.getRemindTime()))
            schedule.setRemindTime(null);
        if(Null.isNull(schedule.getRemindTime1()))
            schedule.setRemindTime1(null);

        List<User> participants = schedule.getParticipants();
        if(CollectionUtils.isNotEmpty(participants)){
            // Names are filled in list order, and the loop stops at the first participant that
            // already has one. For example, with three participants where only the second is
            // named, only the first gets a lookup.
            for(User user : participants){
                if(user.getUserName()!=null)
                    break;
                user.setUserName(organDao.get().getUserName(user.getUserId()));
            }
        }
        // Renders the schedule through the message template under this key.
        setMessage(Tools.getMessage("com.jalderia.oa.schedule.ScheduleBak.log", schedule));
        organDao.get().add(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScheduleBak))
            return false;

        ScheduleBak that = (ScheduleBak) o;

        // Equality is by key alone, so bakId must be non-null on this record.
        return this.bakId.equals(that.getBakId());
    }

    @Override
    public int hashCode() {
        return bakId.hashCode();
    }
}
