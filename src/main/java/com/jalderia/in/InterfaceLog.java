/*
 * Persists one interface call as a row in INLOG. Callers fill in identifiers, request details and
 * time through the setters. setError turns an exception into a result code, message and stack
 * trace in one step, and the body setters decode bytes as UTF-8 into the stored text.
 * getMethodString prefers the display name and falls back to the raw class and method.
 */
package com.jalderia.in;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.StringUtils;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 接口调用日志：调用的用户、接口、url、验证方式、请求和响应的内容，以及结果代码和错误
 */
@Entity(table = "INLOG", keys = "logId")
public class InterfaceLog
{
    /**
     * Generatable string key of up to 32 characters.
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String logId;

    /**
     * 接口用户id，用户不存在时为空
     */
    private Integer userId;

    /**
     * The related interface user, reached through the same USERID column that userId maps.
     */
    @NotSerialized
    @ToOne("USERID")
    private InterfaceUser user;

    /**
     * 请求中的登录名
     */
    @ColumnDescription(type = "varchar(50)")
    private String userName;

    /**
     * Key of the called InterfaceFunction; the function field resolves to it through FUNCTIONID.
     */
    private Integer functionId;

    @NotSerialized
    @ToOne("FUNCTIONID")
    private InterfaceFunction function;

    @ColumnDescription(type = "varchar(4000)")
    private String url;

    /**
     * 调用的类和方法
     */
    @ColumnDescription(type = "varchar(500)")
    private String method;

    /**
     * 方法的显示名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String methodName;

    /**
     * 验证方式，如password、signature
     */
    @ColumnDescription(type = "varchar(50)")
    private String authorizationName;

    /**
     * http方法
     */
    @ColumnDescription(type = "varchar(20)")
    private String httpMethod;

    /**
     * Indexed so that logs can be queried by time.
     */
    @Index
    private Date logTime;

    @ColumnDescription(type = "varchar(50)")
    private String ip;

    /**
     * 结果代码，0表示成功，其他为InterfaceErrorCode中的错误代码
     */
    @ColumnDescription(type = "varchar(20)")
    private String code;

    @ColumnDescription(type = "varchar(4000)")
    private String message;

    /**
     * 异常堆栈
     */
    @ColumnDescription(type = "clob")
    private String error;

    @ColumnDescription(type = "clob")
    private String requestBody;

    @ColumnDescription(type = "clob")
    private String responseBody;

    public InterfaceLog()
    {
    }

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public InterfaceUser getUser()
    {
        return user;
    }

    public void setUser(InterfaceUser user)
    {
        this.user = user;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Integer getFunctionId()
    {
        return functionId;
    }

    public void setFunctionId(Integer functionId)
    {
        this.functionId = functionId;
    }

    public InterfaceFunction getFunction()
    {
        return function;
    }

    public void setFunction(InterfaceFunction function)
    {
        this.function = function;
    }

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

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    /**
     * 方法的显示名称，没有时为方法本身
     */
    @NotSerialized
    public String getMethodString()
    {
        // For example, methodName "List users" with method "Foo.list" gives "List users"; when
        // StringUtils reports methodName as empty, "Foo.list" is used.
        return StringUtils.isEmpty(methodName) ? method : methodName;
    }

    public String getAuthorizationName()
    {
        return authorizationName;
    }

    public void setAuthorizationName(String authorizationName)
    {
        this.authorizationName = authorizationName;
    }

    public String getHttpMethod()
    {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Reads back the stack trace text; the matching setter takes a Throwable, and there is no
     * setter that takes a String.
     */
    public String getError()
    {
        return error;
    }

    /**
     * 记录调用的异常：接口异常取其错误代码，其他异常为未知错误，同时保存消息和堆栈
     */
    public void setError(Throwable ex)
    {
        // InterfaceException is tested before InterfaceCheckedException. Any other type,
        // SystemMessageException included, is stored as UNKOWN_ERROR. This overwrites any code
        // already set, such as the "0" recorded for success.
        if (ex instanceof InterfaceException)
            code = ((InterfaceException) ex).getCode();
        else if (ex instanceof InterfaceCheckedException)
            code = ((InterfaceCheckedException) ex).getCode();
        else
            code = InterfaceErrorCode.UNKOWN_ERROR;

        // ex must not be null, because its message and stack trace are read directly; the message
        // itself may be null.
        message = ex.getMessage();

        // The full trace, including causes, is captured as text for the clob column.
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        error = writer.toString();
    }

    public String getRequestBody()
    {
        return requestBody;
    }

    public void setRequestBody(byte[] requestBody)
    {
        // Decoded as UTF-8, so invalid byte sequences become replacement characters rather than
        // failing; null stays null.
        this.requestBody = requestBody == null ? null : new String(requestBody, StandardCharsets.UTF_8);
    }

    public String getResponseBody()
    {
        return responseBody;
    }

    public void setResponseBody(byte[] responseBody)
    {
        // Uses the same decoding as the request body.
        this.responseBody = responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
    }
}
