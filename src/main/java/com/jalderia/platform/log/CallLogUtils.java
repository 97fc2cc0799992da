/*
 * Records interface calls as CallLog rows in two steps on the same thread. reqLog creates a log,
 * keeps it in a ThreadLocal and queues it. respLog later completes that log with response data.
 * The queue's run inserts any log without an id and updates any log that has one. If respLog runs
 * on a thread where reqLog has not, it does nothing.
 */
package com.jalderia.platform.log;

import java.util.Date;

import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 记录接口调用日志
 */
public class CallLogUtils
{
    /**
     * Holds the log between reqLog and respLog on one thread.
     */
    private static ThreadLocal<CallLog> threadLocal = new ThreadLocal<CallLog>();

    private static final JobQueue<CallLog> queue = new JobQueue<CallLog>()
    {
        protected void run(CallLog callLog) throws Exception
        {
            LogDao logDao = logDaoProvider.get();

            // The insert runs under the log's own lock, the same lock respLog takes. Response
            // fields written before the insert go in with it. Once the log has an id, respLog
            // sends a separate update instead.
            if(callLog.getLogId() == null)
            {
                //首先需要创建记录，插入到数据库
                synchronized (callLog)
                {
                    logDao.add(callLog);
                }
            }
            else
            {
                //更新记录
                logDao.update(callLog);
            }
        }
    };

    @Inject
    private static Provider<LogDao> logDaoProvider;

    /**
     * 记录一个请求日志
     *
     * @param url URL地址
     * @param method http方法
     * @param className 类名
     * @param methodName 方法名
     * @param headers 头信息
     * @param body 请求体
     */
    public static void reqLog(String url, String method, String className, String methodName, String headers,
                              String body)
    {
        CallLog log = new CallLog();
        log.setUrl(url);
        log.setMethod(method);
        log.setClassName(className);
        log.setMethodName(methodName);
        log.setReqHeaders(headers);
        log.setReqBody(body);
        log.setStartTime(new Date());

        threadLocal.set(log);
        queue.push(log);
    }

    /**
     * 记录响应日志
     *
     * @param headers 头信息
     * @param body 响应体
     * @param status http状态码
     */
    public static void respLog(String headers, String body, int status)
    {
        CallLog log = threadLocal.get();
        if(log == null)
            return;

        // Removed now, so a second respLog without a new reqLog returns early.
        threadLocal.remove();

        Date endTime = new Date();
        // Duration in milliseconds: a start of 1000 ms and an end of 1250 ms give 250.
        int cost = (int)(endTime.getTime() - log.getStartTime().getTime());

        synchronized (log)
        {
            if(log.getLogId() == null)
            {
                //还没插入到数据库，所以先把结果放在log中
                log.setEndTime(endTime);
                log.setStatus(status);
                log.setCost(cost);
                log.setRespHeaders(headers);
                log.setRespBody(body);
                return;
            }
        }

        //日志已经插入到数据库，需要更新信息
        String logId = log.getLogId();
        // The update is queued on a fresh log holding only the id and the response fields, not on
        // the shared object.
        log = new CallLog();
        log.setLogId(logId);
        log.setEndTime(endTime);
        log.setStatus(status);
        log.setCost(cost);
        log.setRespHeaders(headers);
        log.setRespBody(body);

        queue.push(log);
    }
}
