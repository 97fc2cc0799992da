/*
 * Turns exceptions raised while serving a web request into ErrorLog records and stores them in the
 * database. log builds an ErrorLog from the request's online user, URL, message and throwable,
 * then pushes it onto a JobQueue. The queue's run callback calls save, which renders the throwable
 * to text and passes the record to the LogDao from the injected provider. Nothing is recorded for
 * a NoErrorException, when there is no request context, or when no online user is found.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.util.ExceptionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * @see ErrorLogUtils#log(Throwable, String) 日志记录工具类
 *
 */
public class ErrorLogUtils
{
    /**
     * Every ErrorLog that log pushes reaches save only through this run callback, so log never
     * calls the DAO directly.
     */
    private static final JobQueue<ErrorLog> queue = new JobQueue<ErrorLog>()
    {
        protected void run(ErrorLog errorLog) throws Exception
        {
            save(errorLog);
        }
    };

    @Inject
    private static Provider<LogDao> logDaoProvider;

    public static void log(Throwable th)
    {
        // Same path as log(th, message), with a null message.
        log(th, null);
    }

    /**
     * 保存日志
     *
     * @param th 异常
     * @param message 消息内容
     */
    public static void log(Throwable th, String message)
    {
        if (!(th instanceof NoErrorException))
        {
            RequestContext context = RequestContext.getContext();
            if(context != null) {
                UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(context.getRequest());
                if (userOnlineInfo != null) {
                    String url = null;
                    try {
                        // If the URL cannot be read, url stays null and the record is still
                        // queued.
                        url = WebUtils.getRequestUrl(context.getRequest(), null);
                    } catch (Throwable ex) {
                        //获取url失败时忽略，url保持为空
                    }

                    ErrorLog errorLog = new ErrorLog();
                    errorLog.fill(userOnlineInfo);
                    errorLog.setUrl(url);
                    errorLog.setMessage(message);
                    errorLog.setTh(th);
                    errorLog.setLogTime(new Date());

                    queue.push(errorLog);
                }
            }
        }
    }

    public static void save(ErrorLog errorLog) throws Exception
    {
        Throwable th = errorLog.getTh();

        StringBuilder buf = new StringBuilder();

        // ExceptionUtils fills buf with the throwable's text, which becomes the stored error
        // field.
        ExceptionUtils.logThrowable(th, buf);

        errorLog.setError(buf.toString());

        // logDaoProvider must be injected before the first save, or this line fails.
        logDaoProvider.get().add(errorLog);
    }
}
