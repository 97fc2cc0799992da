/*
 * Decides whether a request counts as logged in for the interface module, using a userName header
 * and the request URI.
 */
package com.jalderia.in;

import com.jalderia.platform.login.LoginChecker;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Bean;

/**
 * 接口功能判断用户需不需要登录的支持工具
 */
@Bean
public class InterfaceLoginChecker implements LoginChecker
{
    public boolean isLogined(HttpServletRequest request) throws Exception
    {
        String userName = request.getHeader("userName");

        // When the header is present, only URIs ending in .page count.
        if (!StringUtils.isEmpty(userName))
        {
            String s = request.getRequestURI();

            return s != null && s.endsWith(".page");
        }
        else
        {
            String uri = WebUtils.getOriginalRequestURI(request);

            // Without the header, the original URI needs a further segment. For example,
            // /interface/user/get leaves user/get, indexOf gives 4, so the result is true;
            // /interface/fileupload gives -1, so it is false.
            if (uri.startsWith("/interface/"))
            {
                uri = uri.substring("/interface/".length());
                return uri.indexOf('/') > 0;
            }

            return false;
        }
    }
}
