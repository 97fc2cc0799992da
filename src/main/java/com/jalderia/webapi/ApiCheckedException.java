/*
 * Exception that carries a numeric API error code with a message key. Every constructor passes an
 * empty string as the superclass's second argument. ApiPageInterceptor.catchHandle copies the code
 * and display message into the error response.
 */
package com.jalderia.webapi;

import com.jalderia.platform.commons.SystemMessageException;

import java.util.Map;

/**
 * 这是APi接口校验产生的异常，也就是说，真正的业务逻辑需要处理这个异常
 *
 */
public class ApiCheckedException extends SystemMessageException
{
    private static final long serialVersionUID = 2900268966197611322L;

    /**
     * 错误代码
     */
    private int code;

    public ApiCheckedException(int code, String message)
    {
        super(message, "");
        this.code = code;
    }

    public ApiCheckedException(int code, String message, Throwable cause)
    {
        super(message, "", cause);
        this.code = code;
    }

    public ApiCheckedException(int code, String message, Map<?, ?> args)
    {
        super(message, "", args);
        this.code = code;
    }

    public ApiCheckedException(int code, String message, Throwable cause, Map<?, ?> args)
    {
        super(message, "", cause, args);
        this.code = code;
    }

    /**
     * A Map argument picks the Map constructor over this one; other arrays or lists of values come
     * here as message arguments.
     */
    public ApiCheckedException(int code, String message, Object... args)
    {
        super(message, "", args);
        this.code = code;
    }

    public ApiCheckedException(int code, String message, Throwable cause, Object... args)
    {
        super(message, "", cause, args);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String getMessage()
    {
        // Returns the resolved display text instead of the raw key, so logs and callers see the
        // readable message.
        return getDisplayMessage();
    }
}
