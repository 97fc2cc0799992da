/*
 * Handles every page request whose page method or page class carries the Interface annotation.
 * before runs the interface user check and copies the check's log from interface_log into LOG even
 * if the check throws, then passes a per-request invoke context to InterfaceInterceptor.before.
 * after marks the log as successful and may wrap simple results, catchHandle records the error and
 * builds the error map, and finallyHandle saves the log. The interceptor keeps no instance state;
 * all per-call data lives in request attributes.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.PageInterceptor;
import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.InvokeHttpRequestContext;

/**
 * http接口（标注了{@link Interface}的页面）的拦截器：调用前检查接口用户并记录日志，调用后按wrap包装简单类型的结果，
 * 出错时返回错误代码和消息，最后保存日志。webservice接口由InterfaceWebServiceInterceptor做同样的事
 */
public class InterfacePageInterceptor implements PageInterceptor, InterfaceErrorCode
{
    /**
     * Request attribute that caches the InvokeHttpRequestContext, so repeated lookups within one
     * request reuse one instance.
     */
    private static final String CONTEXT = "interface_invokeContext";

    /**
     * The whole log of this call, kept so that it is saved with all its fields at the end.
     */
    private static final String LOG = "interface_pageLog";

    /**
     * Pages without the annotation are not intercepted at all.
     */
    public boolean accept(RequestContext context)
    {
        return getInterface(context) != null;
    }

    private static Interface getInterface(RequestContext context)
    {
        // An annotation on the method wins over one on the page class, so a method can override
        // the class's wrap settings.
        if (context.getPageMethod() != null)
        {
            Interface annotation = context.getPageMethod().getMethod().getAnnotation(Interface.class);
            if (annotation != null)
                return annotation;
        }

        // With neither a method annotation nor a page class, the result is null and accept is
        // false.
        return context.getPageClass() == null ? null : BeanUtils.getAnnotation(Interface.class, context.getPageClass());
    }

    private static InvokeHttpRequestContext getInvokeContext(RequestContext context)
    {
        HttpServletRequest request = context.getRequest();
        InvokeHttpRequestContext invokeContext = (InvokeHttpRequestContext) request.getAttribute(CONTEXT);
        // Created once per request, with null as the last argument, and stored, so a second call
        // returns the same context.
        if (invokeContext == null)
        {
            Method method = context.getPageMethod() == null ? null : context.getPageMethod().getMethod();
            invokeContext = new InvokeHttpRequestContext(request, context.getPageClass(), method, null);
            request.setAttribute(CONTEXT, invokeContext);
        }

        return invokeContext;
    }

    /**
     * The interface check runs here, so a request that fails it never reaches the page method.
     */
    public Object before(RequestContext context) throws Exception
    {
        HttpServletRequest request = context.getRequest();
        try
        {
            InterfaceUserCheck.check(request);
        }
        finally
        {
            // Placed in finally so that the log under interface_log is kept even when the check
            // throws; catchHandle and finallyHandle can then still find it.
            request.setAttribute(LOG, request.getAttribute("interface_log"));
        }

        // Reached only after the check has passed.
        InterfaceInterceptor.before(getInvokeContext(context), null);
        return null;
    }

    private static InterfaceLog getLog(RequestContext context)
    {
        return (InterfaceLog) context.getRequest().getAttribute(LOG);
    }

    /**
     * Strings and base types are wrapped as {"interface": value} (or the wrapName key) when wrap
     * is on; other results are left as they are.
     */
    public Object after(RequestContext context, Object result)
    {
        InterfaceLog log = getLog(context);
        // The log may be null here; when present, code "0" records success.
        if (log != null)
            log.setCode("0");

        Interface annotation = getInterface(context);
        // Example: with wrap on, wrapName "count" and result Integer 5, the response is {"count":
        // 5}. A result that is neither a String nor a base type passes through unwrapped.
        if (result != null && annotation != null && annotation.wrap()
                && (result instanceof String || DataConvert.isBaseType(result.getClass())))
        {
            String name = StringUtils.isEmpty(annotation.wrapName()) ? "interface" : annotation.wrapName();
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put(name, result);
            return map;
        }

        return null;
    }

    /**
     * The error is recorded in the log and answered as {success:false, code, message}.
     */
    public Object catchHandle(RequestContext context, Throwable ex)
    {
        // setError knows only the two interface exception types, so for a SystemMessageException
        // the log holds UNKOWN_ERROR while the response sends OTHER_ERROR.
        InterfaceLog log = getLog(context);
        if (log != null)
            log.setError(ex);

        String code;
        String message;
        if (ex instanceof InterfaceException)
        {
            code = ((InterfaceException) ex).getCode();
            message = ex.getMessage();
        }
        else if (ex instanceof InterfaceCheckedException)
        {
            code = ((InterfaceCheckedException) ex).getCode();
            message = ex.getMessage();
        }
        else if (ex instanceof SystemMessageException)
        {
            code = OTHER_ERROR;
            message = ((SystemMessageException) ex).getDisplayMessage();
        }
        else
        {
            // An unexpected error is logged in full and answered with a generic localized message,
            // so its own text is not returned to the caller; the InterfaceLog keeps it.
            Tools.log(ex);
            code = UNKOWN_ERROR;
            message = Tools.getMessage("common.unknown_error");
        }

        // An ordered map, so the keys come out as success, code, message.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("success", false);
        result.put("code", code);
        result.put("message", message);
        return result;
    }

    /**
     * A log that was never added (the check failed before) is saved here too.
     */
    public void finallyHandle(RequestContext context)
    {
        // Runs after success and after failure alike, and passes whatever log is stored, which may
        // be null.
        InterfaceInterceptor.saveLog(getLog(context));
    }

    /**
     * Nothing extra is logged here, because the result code is already in InterfaceLog.
     */
    public void logResult(RequestContext context, Object result)
    {
    }
}
