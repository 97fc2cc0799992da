/*
 * Static hooks around an interface call that authenticate it and keep its log record. State is
 * shared through two request attributes: interface_log holds the current InterfaceLog object and
 * interface_logId holds its id. before checks the user, saves whatever log getLog returns and
 * swaps the object for its id. saveLog persists a later log and ignores any error.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.Tools;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.InvokeHttpRequestContext;
import net.cyan.nest.annotation.Inject;

public final class InterfaceInterceptor
{

    /**
     * This field is static and shared by all calls, so it must be injected before before or
     * saveLog runs.
     */
    @Inject
    private static Provider<InterfaceDao> daoProvider;

    private InterfaceInterceptor()
    {
    }

    public static InterfaceLog getLog(InvokeHttpRequestContext context)
    {
        HttpServletRequest request = context.getRequest();

        InterfaceLog log = (InterfaceLog) request.getAttribute("interface_log");

        if(log == null)
        {
            // With no log object yet, one is made only when an id was stored earlier, for example
            // by before, and it starts out holding just that id.
            String logId = (String) request.getAttribute("interface_logId");

            if(!StringUtils.isEmpty(logId))
            {
                log = new InterfaceLog();
                log.setLogId(logId);

                request.setAttribute("interface_log", log);
            }
        }
        else
        {
            // Fills in the method details once, and only after a user name has been set on the
            // log.
            if(StringUtils.isEmpty(log.getMethod()) && !StringUtils.isEmpty(log.getUserName()))
            {
                String s = context.getInvokeClass().getName() + "." + context.getInvokeMethod().getName();
                log.setMethod(s);

                String methodName = Tools.getMessage(s);
                // Sets a method name only when the message lookup gives non-empty text that
                // differs from the class.method key itself.
                if(!StringUtils.isEmpty(methodName) && !methodName.equals(s))
                    log.setMethodName(methodName);

                //请求内容
                Inputable requestBody = context.getRequestBody();

                if(requestBody != null)
                {
                    // A failure while reading the body is ignored, so building the log cannot
                    // break the call.
                    try
                    {
                        log.setRequestBody(requestBody.getBytes());
                    }
                    catch(Throwable e)
                    {
                        //忽略
                    }
                }
            }
        }

        return log;
    }

    public static void before(InvokeHttpRequestContext context, InterfaceAuth headers) throws Exception
    {
        HttpServletRequest request = context.getRequest();

        // The check runs first; if it fails, before throws and nothing is logged here.
        InterfaceUserCheck.check(request, headers);

        try
        {
            //先保存日志
            InterfaceLog log = getLog(context);

            if(log != null)
            {
                // After the add, only the id stays in the request, so the next getLog call builds
                // a fresh object carrying that id.
                daoProvider.get().add(log);
                request.setAttribute("interface_logId", log.getLogId());
                request.removeAttribute("interface_log");
            }
        }
        catch (Throwable ex)
        {
            // Logging problems are only written to the log, so the call goes on.
            Tools.log(ex);
        }
    }

    public static void saveLog(InterfaceLog log)
    {
        if(log != null)
        {
            try
            {
                daoProvider.get().save(log);
            }
            catch (Throwable e)
            {
                //忽略
            }
        }
    }
}
