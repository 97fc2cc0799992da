/*
 * Entity for one row of PFOPERATIONAUDIT, keyed by a generated auditId, describing an operation
 * held until it is audited: who submitted it and why, its target, and the class, method and json
 * arguments to call once it is approved. The audit result is kept in auditAction with the auditor,
 * opinion and time, and any failure text in error. Long texts (arguments, remark, error) are
 * stored as char arrays in clob columns; their setters take a String or a Tuple array and convert
 * it, so getter and setter types differ.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Tuple;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 待审核的操作：提交人提交说明后，业务把要执行的方法和参数记录在这里，审核同意后执行
 *
 */
@Entity(table = "PFOPERATIONAUDIT", keys = "auditId")
public class OperationAudit
{
    @Generatable(length = 13)
    private Long auditId;

    /**
     * 提交的年度
     */
    @Index
    private Integer year;

    /**
     * OperationAuditDao counts rows whose value is AuditAction.wait as pending, which blocks
     * another submit for the same target.
     */
    private AuditAction auditAction;

    private AuditType auditType;

    private Date submitTime;

    /**
     * submitorId and submitor refer to the same user: submitor is loaded through the SUBMITORID
     * column.
     */
    private Integer submitorId;

    private Integer submitorDeptId;

    @NotSerialized
    @ToOne("SUBMITORID")
    private User submitor;

    /**
     * auditor is loaded through the AUDITORID column, the same value as auditorId.
     */
    private Integer auditorId;

    @NotSerialized
    @ToOne("AUDITORID")
    private User auditor;

    @ColumnDescription(type = "varchar(4000)")
    private String auditOpinion;

    private Date auditTime;

    /**
     * 操作对象的id
     */
    @ColumnDescription(type = "varchar(50)")
    private String targetId;

    /**
     * Together with targetId and year, this is what countWaitAudits matches on.
     */
    private TargetType targetType;

    @ColumnDescription(type = "varchar(300)")
    private String targetName;

    /**
     * 审核同意后调用的类
     */
    @ColumnDescription(type = "varchar(250)")
    private String className;

    /**
     * 审核同意后调用的方法
     */
    @ColumnDescription(type = "varchar(100)")
    private String method;

    /**
     * 方法的参数，json数组，每个元素为{参数类名: 参数值}
     */
    @NotSerialized
    @ColumnDescription(type = "clob")
    private char[] methodArgs;

    /**
     * 操作的内容说明
     */
    @NotSerialized
    @ColumnDescription(type = "clob")
    private char[] remark;

    /**
     * 执行失败时的异常
     */
    @NotSerialized
    @ColumnDescription(type = "clob")
    private char[] error;

    /**
     * 提交人填写的提交原因
     */
    @ColumnDescription(type = "varchar(4000)")
    private String explain;

    public Long getAuditId()
    {
        return auditId;
    }

    public void setAuditId(Long auditId)
    {
        this.auditId = auditId;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public AuditAction getAuditAction()
    {
        return auditAction;
    }

    public void setAuditAction(AuditAction auditAction)
    {
        this.auditAction = auditAction;
    }

    public AuditType getAuditType()
    {
        return auditType;
    }

    public void setAuditType(AuditType auditType)
    {
        this.auditType = auditType;
    }

    public Date getSubmitTime()
    {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime)
    {
        this.submitTime = submitTime;
    }

    public Integer getSubmitorId()
    {
        return submitorId;
    }

    public void setSubmitorId(Integer submitorId)
    {
        this.submitorId = submitorId;
    }

    public Integer getSubmitorDeptId()
    {
        return submitorDeptId;
    }

    public void setSubmitorDeptId(Integer submitorDeptId)
    {
        this.submitorDeptId = submitorDeptId;
    }

    public User getSubmitor()
    {
        return submitor;
    }

    public void setSubmitor(User submitor)
    {
        this.submitor = submitor;
    }

    public Integer getAuditorId()
    {
        return auditorId;
    }

    public void setAuditorId(Integer auditorId)
    {
        this.auditorId = auditorId;
    }

    public User getAuditor()
    {
        return auditor;
    }

    public void setAuditor(User auditor)
    {
        this.auditor = auditor;
    }

    public String getAuditOpinion()
    {
        return auditOpinion;
    }

    public void setAuditOpinion(String auditOpinion)
    {
        this.auditOpinion = auditOpinion;
    }

    public Date getAuditTime()
    {
        return auditTime;
    }

    public void setAuditTime(Date auditTime)
    {
        this.auditTime = auditTime;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public TargetType getTargetType()
    {
        return targetType;
    }

    public void setTargetType(TargetType targetType)
    {
        this.targetType = targetType;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getExplain()
    {
        return explain;
    }

    public void setExplain(String explain)
    {
        this.explain = explain;
    }
    /**
     * Returns the json characters built by setMethodArgs, not the Tuple array passed in; the
     * stored array itself is returned.
     */
    @NotSerialized
    public char[] getMethodArgs()
    {
        return methodArgs;
    }

    /**
     * 把参数记为json数组，每个参数为以参数类名为键、参数值为值的对象
     *
     * @param methodArgs 参数，e1为参数的类名，e2为参数值，为null时没有参数
     * @throws Exception 序列化参数时的错误
     */
    public void setMethodArgs(Tuple[] methodArgs) throws Exception
    {
        // A null array stores null, which stands for no arguments.
        if (methodArgs == null)
        {
            this.methodArgs = null;
            return;
        }

        // Each Tuple becomes a one-key map from class name to value, keeping the arguments' order.
        // Example: (java.lang.String, abc) and (java.lang.Integer, 7) give
        // [{"java.lang.String":"abc"},{"java.lang.Integer":7}]; a null class name becomes the key
        // "null" through String.valueOf.
        List<Object> args = new ArrayList<Object>(methodArgs.length);
        for (Tuple arg : methodArgs)
            args.add(Collections.singletonMap(String.valueOf(arg.getE1()), arg.getE2()));

        JsonSerializer serializer = new JsonSerializer();
        // Nulls are serialized so that a null argument still takes its place in the array and
        // positions stay aligned with the method's parameters.
        serializer.setSerializeNull(true);
        // The json text is held as a char array to match the clob column.
        this.methodArgs = serializer.serialize(args).toString().toCharArray();
    }

    @NotSerialized
    public char[] getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        // A null remark clears the field; otherwise the text is copied into a new char array.
        this.remark = remark == null ? null : remark.toCharArray();
    }

    @NotSerialized
    public char[] getError()
    {
        return error;
    }

    /**
     * Same conversion as setRemark: null clears the field, and text becomes a char array.
     */
    public void setError(String error)
    {
        this.error = error == null ? null : error.toCharArray();
    }
}
