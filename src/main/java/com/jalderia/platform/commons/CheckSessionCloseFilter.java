/*
 * Wraps every request so that, once the rest of the chain has finished, leftover resources tied to
 * the thread are detected and reported. It first asks Crud to check and release its service. It
 * then closes any persistence session still open and logs where that session was created.
 */
package com.jalderia.platform.commons;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.cyan.crud.Crud;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.RealSession;
import net.cyan.thunwind.Session;

/**
 * 用于检查request的session和crud service是否被关闭的Filter。
 */
public class CheckSessionCloseFilter implements Filter
{
    public void init(FilterConfig filterConfig) throws ServletException
    {

    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
    {
        // The checks sit in finally, so they run even when the chain throws.
        try
        {
            filterChain.doFilter(servletRequest, servletResponse);
        }
        finally
        {
            HttpServletRequest request=(HttpServletRequest)servletRequest;
            // A false result from checkAndRelease is only logged, with the request URI.
            if(!Crud.checkAndRelease())
                Tools.log("crud service not release,url:"+request.getRequestURI());

            // Session cleanup is wrapped so that a failure here is logged instead of escaping from
            // finally and hiding the chain's own exception.
            try
            {
                PersistenceManager manager = PersistenceManager.getManager("");
                Session session = manager.currentSession();
                if (session != null)
                {
                    session.close();
                    Tools.log("session is not release,url:" + request.getRequestURI() + ",and created here:");
                    // The cast assumes the open session is a RealSession, whose creation stack
                    // trace shows where the session was opened.
                    Tools.log(((RealSession)session).getCreateThrowable());
                }
            }
            catch (Throwable e)
            {
                Tools.log(e);
            }
        }
    }

    public void destroy()
    {

    }
}
