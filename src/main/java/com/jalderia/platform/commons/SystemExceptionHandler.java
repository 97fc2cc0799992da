/*
 * Turns any exception that reaches a filter into an HTTP response. It unwraps reflection wrappers,
 * picks the status and user text by exception type, and logs the unexpected cases. It then writes
 * plain text for ajax calls, or otherwise a minimal escaped HTML page.
 */
package com.jalderia.platform.commons;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在过滤器中处理请求过程中的异常：给用户的消息原样返回，登录过期返回401，其他错误记录日志并返回"未知错误"
 */
public final class SystemExceptionHandler
{
    private SystemExceptionHandler()
    {
    }

    /**
     * 把异常写入响应，ajax请求返回纯文本，其他请求返回简单的html页面；响应已提交时不再写入
     *
     * @param th       异常
     * @param request  请求
     * @param response 响应
     * @throws IOException 写入响应失败
     */
    public static void process(Throwable th, HttpServletRequest request, HttpServletResponse response)
            throws IOException
    {
        Throwable ex = th;
        // Reflective calls wrap the real exception in InvocationTargetException, possibly several
        // times. Unwrapping reaches the cause, so the type checks below see it.
        while (ex instanceof InvocationTargetException && ex.getCause() != null)
            ex = ex.getCause();

        int status;
        String message;
        // Tested first, so a LoginExpireException answers 401 instead of reaching a later branch.
        if (ex instanceof LoginExpireException)
        {
            status = HttpServletResponse.SC_UNAUTHORIZED;
            message = ((LoginExpireException) ex).getDisplayMessage();
        }
        else if (ex instanceof SystemMessageException)
        {
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            message = ((SystemMessageException) ex).getDisplayMessage();
            // NoErrorException is expected, so only other message exceptions are logged.
            if (!(ex instanceof NoErrorException))
                Tools.log(ex);
        }
        else
        {
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            message = Tools.getMessage(Messages.UNKNOWN_ERROR);
            Tools.log(ex);
        }

        // Logging above happens even when the response is already committed. Once committed, the
        // status and body can no longer be replaced, so nothing is written.
        if (response.isCommitted())
            return;

        // reset discards buffered output and headers, so the error body is written alone.
        response.reset();
        response.setStatus(status);
        response.setCharacterEncoding("UTF-8");

        if (message == null)
            message = "";

        if ("XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With")))
        {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write(message);
        }
        else
        {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                    + escape(message) + "</title></head><body><p>" + escape(message) + "</p></body></html>");
        }
    }

    private static String escape(String s)
    {
        // & is replaced first, so the & in entities produced by the later replacements is not
        // escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
