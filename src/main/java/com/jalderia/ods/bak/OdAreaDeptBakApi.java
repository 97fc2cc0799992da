package com.jalderia.ods.bak;

import com.jalderia.platform.annotation.NoLoginUrl;
import com.jalderia.platform.login.LoginPage;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * The area backup server's service, served by this application: OdAreaDeptBakJob asks for it through
 * OdAreaDeptBakClient to build the pending area backups, signed in by the login id it passes ($loginId$).
 */
@Service
@NoLoginUrl("/v1/od/bak/createAreaBak")
public class OdAreaDeptBakApi
{
    @Inject
    private OdAreaDeptBakService service;

    /**
     * Builds the backups not built yet; the answer has the code and message OdAreaDeptBakClient reads.
     */
    @Service(url = "/v1/od/bak/createAreaBak")
    @ObjectResult
    public Map<String, Object> createAreaBak(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // A LinkedHashMap keeps code ahead of msg in the answer.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // An existing session is accepted first. Only without one is autoLogin tried, and it may
        // write to the response.
        if (UserOnlineInfo.getUserOnlineInfo(request) == null && !LoginPage.autoLogin(request, response))
        {
            // The failure is reported as the string "401" in the body. The HTTP status is not set
            // here.
            result.put("code", "401");
            result.put("msg", "未登录");
            return result;
        }

        // Runs to the end before answering. An exception leaves this method without a code being
        // put in the map.
        service.createAreaBak();

        result.put("code", "0");
        result.put("msg", "success");
        return result;
    }
}
