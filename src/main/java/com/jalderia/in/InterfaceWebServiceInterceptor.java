/*
 * Hooks SOAP web service calls on classes annotated with Interface into the shared interface
 * handling. Each such call declares an InterfaceAuth input header. beforeCall hands that header
 * and the current request context to InterfaceInterceptor.before. afterCall fills in and saves the
 * log that InterfaceInterceptor.getLog finds for the same context. No output header is declared or
 * produced.
 */
package com.jalderia.in;

import java.lang.reflect.Method;

import net.cyan.commons.util.io.HttpRequestLocal;
import net.cyan.commons.util.io.InvokeHttpRequestContext;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.ws.WebServiceInterceptor;
import net.cyan.nest.ws.WsdlSoapInvoke;

/**
 * webservice接口拦截器
 */

@Bean(name = "interface", scope = "singleton")
public class InterfaceWebServiceInterceptor implements WebServiceInterceptor
{
    @Override
    public boolean accept(Class<?> c)
    {
        return c.getAnnotation(Interface.class) != null;
    }

    /**
     * Method-level acceptance looks only at the class annotation, so every method of an accepted
     * class is intercepted.
     */
    @Override
    public boolean accept(Class<?> c, Method method)
    {
        return c.getAnnotation(Interface.class) != null;
    }

    @Override
    public Class<?> getInputHeaderType(Class<?> c, Method method)
    {
        return InterfaceAuth.class;
    }

    @Override
    public Class<?> getOutputHeaderType(Class<?> c, Method method)
    {
        return null;
    }

    @Override
    public void beforeCall(WsdlSoapInvoke invoke) throws Exception
    {
        InterfaceAuth auth = (InterfaceAuth) invoke.getHeader();
        InterfaceInterceptor.before((InvokeHttpRequestContext) HttpRequestLocal.get(), auth);
    }

    @Override
    public void afterCall(WsdlSoapInvoke invoke)
    {
        // Any failure while logging is swallowed so it cannot change the outcome of a call that
        // has already run; when there is no log, nothing is saved.
        try
        {
            InterfaceLog log = InterfaceInterceptor.getLog((InvokeHttpRequestContext) HttpRequestLocal.get());
            if (log != null)
            {
                log.setResponseBody(invoke.getOutputBytes());

                Throwable ex = invoke.getError();

                if (ex != null)
                {
                    log.setError(ex);
                }

                InterfaceInterceptor.saveLog(log);
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    @Override
    public Object getOutputHeader(WsdlSoapInvoke invoke)
    {
        return null;
    }
}
