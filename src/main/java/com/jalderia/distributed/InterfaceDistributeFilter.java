/*
 * Forwards interface calls that carry a non-empty "userName" header to the node that owns the
 * request's department, by reverse proxy; everything else continues down the chain. The department
 * comes from InterfaceDeptIdFactory and the node from DistributeCache. A null department, no node
 * or a SELF node keeps the request local.
 */
package com.jalderia.distributed;

import com.jalderia.in.InterfaceDeptIdFactory;
import com.jalderia.platform.commons.Tools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.HttpProxyRewriter;
import net.cyan.nest.annotation.Inject;

/**
 * 转发接口请求
 */
public class InterfaceDistributeFilter implements Filter
{
    @Inject
    private static Provider<DistributeCache> cacheProvider;

    public void init(FilterConfig filterConfig) throws ServletException
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Requests without this header pass through untouched and are not logged.
        String userName = httpRequest.getHeader("userName");
        if (!StringUtils.isEmpty(userName))
        {
            boolean forwarding = false;
            try
            {
                Tools.log(httpRequest.getMethod() + " " + httpRequest.getRequestURI() + " " + userName);

                Integer deptId = InterfaceDeptIdFactory.getDeptId(httpRequest);
                if (deptId != null)
                {
                    NodeInfo node = cacheProvider.get().getNodeByDeptId(deptId);

                    if (node != null && node.getMode() != DistributeMode.SELF)
                    {
                        // Always uses server URL type 1. Unlike DistributeFilter, this filter has
                        // no configurable type.
                        String server = node.getServerUrl(1);

                        String uri = httpRequest.getRequestURI();
                        String url = server + uri;
                        String queryString = httpRequest.getQueryString();
                        if (!StringUtils.isEmpty(queryString))
                            url += '?' + queryString;

                        // Set before proxying, so the catch block can tell a failed lookup from a
                        // failed forward.
                        forwarding = true;
                        new HttpProxyRewriter(url).rewrite(httpRequest, httpResponse);

                        // Logged only after a successful forward, with the status the response now
                        // carries.
                        Tools.log(httpRequest.getMethod() + " " + httpRequest.getRequestURI() + " "
                                + userName + " " + httpResponse.getStatus());

                        return;
                    }
                }
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
                // A failure during forwarding answers 502 when nothing has been written yet and
                // never falls back to the local chain. A failure before forwarding is logged, and
                // the request then continues locally.
                if (forwarding)
                {
                    if (!httpResponse.isCommitted())
                        httpResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY);
                    return;
                }
            }
        }

        filterChain.doFilter(request, response);
    }

    public void destroy()
    {
    }

}
