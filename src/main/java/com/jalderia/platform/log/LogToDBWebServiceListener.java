/*
 * Web service listener bean that logs each call through the same CallLogUtils request/response
 * pair as the Restful listener. beforeCall logs the endpoint address as the URL, a fixed "POST"
 * method, the service class, the operation name and the input bytes decoded as UTF-8. afterCall
 * logs the output decoded as UTF-8 and the response code, with no headers.
 */
package com.jalderia.platform.log;

import java.nio.charset.StandardCharsets;

import net.cyan.commons.util.BeanUtils;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.ws.WebServiceCall;
import net.cyan.nest.ws.WebServiceListener;
import net.cyan.nest.ws.wsdl.WsdlOperation;

/**
 * WebService远程调用的监听者
 *
 */
@Bean(name = "logToDb", scope = "singleton", implementFor = WebServiceListener.class)
public class LogToDBWebServiceListener implements WebServiceListener
{
    public void beforeCall(WebServiceCall webServiceCall, WsdlOperation operation, Object service, byte[] input)
    {
        // A null service gives an empty class name. Otherwise the name comes from
        // BeanUtils.getRealClass, not from getClass directly.
        String className = service == null ? "" : BeanUtils.getRealClass(service.getClass()).getName();

        CallLogUtils.reqLog(webServiceCall.getAddress(), "POST", className, operation.getName(),
                null, new String(input, StandardCharsets.UTF_8));
    }

    public void afterCall(WebServiceCall webServiceCall, WsdlOperation operation, Object service, byte[] output,
                          int responseCode, long consume)
    {
        CallLogUtils.respLog(null, new String(output, StandardCharsets.UTF_8), responseCode);
    }
}
