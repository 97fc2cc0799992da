/*
 * Persistent record of one remote interface call, stored in PFCALLLOG under the logId inherited
 * from Log. It keeps the url and http method, the calling class and method names, and request and
 * response headers and bodies as large text. It also holds start and end times, the status code
 * and the elapsed time. It extends Log directly rather than UserLog, so it carries no user,
 * department or signature.
 */
package com.jalderia.platform.log;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 远程接口调用日志：请求和响应的头、内容、状态和耗时
 *
 */
@Entity(table = "PFCALLLOG", keys = "logId")
public class CallLog extends Log
{
    /**
     * The url gets varchar(4000), whereas headers and bodies are clob columns without that fixed
     * width.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String url;

    /**
     * Http method name such as GET or POST, limited to 20 characters.
     */
    @ColumnDescription(type = "varchar(20)")
    private String method;

    @ColumnDescription(type = "varchar(250)")
    private String className;

    @ColumnDescription(type = "varchar(250)")
    private String methodName;

    /**
     * Each header set is stored as a single text value, not as separate rows.
     */
    @ColumnDescription(type = "clob")
    private String reqHeaders;

    @ColumnDescription(type = "clob")
    private String reqBody;

    @ColumnDescription(type = "clob")
    private String respHeaders;

    @ColumnDescription(type = "clob")
    private String respBody;

    /**
     * Nothing here derives cost from the two times. A caller that sets start 10:00:00.000 and end
     * 10:00:01.250 must also set cost to 1250 for the values to agree.
     */
    private Date startTime;

    private Date endTime;

    /**
     * http状态码
     */
    private Integer status;

    /**
     * 耗时，毫秒
     */
    private Integer cost;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getReqHeaders()
    {
        return reqHeaders;
    }

    public void setReqHeaders(String reqHeaders)
    {
        this.reqHeaders = reqHeaders;
    }

    public String getReqBody()
    {
        return reqBody;
    }

    public void setReqBody(String reqBody)
    {
        this.reqBody = reqBody;
    }

    public String getRespHeaders()
    {
        return respHeaders;
    }

    public void setRespHeaders(String respHeaders)
    {
        this.respHeaders = respHeaders;
    }

    public String getRespBody()
    {
        return respBody;
    }

    public void setRespBody(String respBody)
    {
        this.respBody = respBody;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public Integer getCost()
    {
        return cost;
    }

    public void setCost(Integer cost)
    {
        this.cost = cost;
    }
}
