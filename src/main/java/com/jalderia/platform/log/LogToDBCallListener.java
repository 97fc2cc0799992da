/*
 * Restful call listener bean that hands each outgoing request and its response to CallLogUtils for
 * database logging. The request side passes the URL, the HTTP method name, the service type name,
 * the method name, the headers and the body. The response side passes only headers, body and
 * status code.
 */
package com.jalderia.platform.log;

import net.cyan.nest.annotation.Bean;
import net.cyan.nest.restful.AbstractCallLog;
import net.cyan.nest.restful.CallListener;
import net.cyan.nest.restful.CallMethod;
import net.cyan.nest.restful.ServiceCall;

/**
 * Restful调用的远程日志
 *
 */
@Bean(name = "logToDb", scope = "singleton", implementFor = CallListener.class)
public class LogToDBCallListener extends AbstractCallLog
{
    protected void reqLog(ServiceCall serviceCall, CallMethod callMethod, String url, String headers, String body)
    {
        CallLogUtils.reqLog(url, callMethod.getHttpMethod().name(), serviceCall.getType().getName(),
                callMethod.getMethodName(), headers, body);
    }

    protected void respLog(ServiceCall serviceCall, CallMethod callMethod, String headers, String body, int responseCode,
                           long consume)
    {
        // The consume time is accepted but not passed on.
        CallLogUtils.respLog(headers, body, responseCode);
    }
}
