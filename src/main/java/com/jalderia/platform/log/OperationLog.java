/*
 * Persistent record of a change to some object, stored in PFOPERATIONLOG with the operator fields
 * from UserLog. The object is identified by type, its class name indexed for lookup, and by
 * target, its key as text. Because the key is text, objects with any key type fit in one table,
 * while targetName and a clob remark carry the display name and details.
 */
package com.jalderia.platform.log;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;

/**
 * 操作日志：谁在什么时候对哪个对象做了新增、修改或删除
 *
 */
@Entity(table = "PFOPERATIONLOG", keys = "logId")
public class OperationLog extends UserLog
{
    /**
     * 操作的动作
     */
    private LogAction logAction;

    /**
     * 操作对象的类型，为对象的类名
     */
    @Index
    @ColumnDescription(type = "varchar(250)")
    private String type;

    /**
     * 操作对象的主键
     */
    @ColumnDescription(type = "varchar(250)")
    private String target;

    /**
     * 操作对象的名称
     */
    @ColumnDescription(type = "varchar(500)")
    private String targetName;

    /**
     * 说明，一般为对象的xml
     */
    @ColumnDescription(type = "clob")
    private String remark;

    public LogAction getLogAction()
    {
        return logAction;
    }

    public void setLogAction(LogAction logAction)
    {
        this.logAction = logAction;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTarget()
    {
        return target;
    }

    /**
     * The key is stored as text of up to 250 characters, so a numeric key 42 is kept as "42".
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
