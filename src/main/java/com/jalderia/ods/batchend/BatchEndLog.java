/*
 * Persistent record of one batch-ending request and its outcome: who asked, which users, which day
 * range and which end type, plus child records of the steps and instances it touched.
 * BatchEndJobByNode picks up a log whose state is 0. BatchCycleEndService fills the child lists
 * and sets END, and a failed run sets ERROR.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

@Entity(table = "ODBATCHENDLOG", keys = {"logId"})
public class BatchEndLog {
    // Generated key. The instance child entities are keyed on this id plus instanceId.
    @Generatable
    private Long logId;

    // Id of the requesting user; user holds the loaded User object and is marked @NotSerialized.
    private Integer userId;

    @NotSerialized
    private User user;

    private Date logTime;

    // JSON array of the target user ids, parsed by BatchEndJobService.execute; the column holds at
    // most 4000 characters.
    @ColumnDescription(type = "varchar(4000)")
    private String endUserId;

    // Display names of the target users, also limited to 4000 characters.
    @ColumnDescription(type = "varchar(4000)")
    private String endUserName;

    // Inclusive day range for receive times. execute adds one day to the upper bound before
    // querying, and a null upper bound is passed through unchanged.
    private java.sql.Date endDateLower;

    private java.sql.Date endDateUpper;

    // deal or read selects the state codes in execute; any other value ends nothing.
    // updateStepAndLog writes the type it was given back here.
    @ColumnDescription(type = "varchar(50)")
    private String endType;

    // This list and the child lists below are replaced as a whole by BatchCycleEndService with the
    // records gathered during the run.
    @OneToMany
    private List<BatchEndLogStep> steps;

    @OneToMany
    private List<BatchEndLogStepQ> stepQs;

    @OneToMany
    private List<BatchEndLogStepD> stepDs;

    @OneToMany
    private List<BatchEndLogInstanceQ> instanceQs;

    @OneToMany
    private List<BatchEndLogInstance> instances;

    @OneToMany
    List<BatchEndLogInstanceOd> instanceOds;

    @OneToMany
    List<BatchEndLogReceiveBase> receiveBases;

    // The column default is 1. getRunningLog only picks rows with state 0, and the services set
    // END or ERROR.
    @ColumnDescription(defaultValue = "1")
    private BatchEndLogState state;

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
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

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    public java.sql.Date getEndDateLower() {
        return endDateLower;
    }

    public void setEndDateLower(java.sql.Date endDateLower) {
        this.endDateLower = endDateLower;
    }

    public java.sql.Date getEndDateUpper() {
        return endDateUpper;
    }

    public void setEndDateUpper(java.sql.Date endDateUpper) {
        this.endDateUpper = endDateUpper;
    }

    public String getEndType() {
        return endType;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public List<BatchEndLogStep> getSteps() {
        return steps;
    }

    public void setSteps(List<BatchEndLogStep> steps) {
        this.steps = steps;
    }

    public List<BatchEndLogStepQ> getStepQs() {
        return stepQs;
    }

    public void setStepQs(List<BatchEndLogStepQ> stepQs) {
        this.stepQs = stepQs;
    }

    public BatchEndLogState getState() {
        return state;
    }

    public void setState(BatchEndLogState state) {
        this.state = state;
    }

    public List<BatchEndLogInstanceQ> getInstanceQs() {
        return instanceQs;
    }

    public void setInstanceQs(List<BatchEndLogInstanceQ> instanceQs) {
        this.instanceQs = instanceQs;
    }

    public List<BatchEndLogStepD> getStepDs() {
        return stepDs;
    }

    public void setStepDs(List<BatchEndLogStepD> stepDs) {
        this.stepDs = stepDs;
    }

    public List<BatchEndLogInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<BatchEndLogInstance> instances) {
        this.instances = instances;
    }

    public List<BatchEndLogInstanceOd> getInstanceOds() {
        return instanceOds;
    }

    public void setInstanceOds(List<BatchEndLogInstanceOd> instanceOds) {
        this.instanceOds = instanceOds;
    }

    public List<BatchEndLogReceiveBase> getReceiveBases() {
        return receiveBases;
    }

    public void setReceiveBases(List<BatchEndLogReceiveBase> receiveBases) {
        this.receiveBases = receiveBases;
    }
}
