/*
 * Serves the certificate login endpoint by choosing a login service by certificate type and
 * letting it check the signed random text. The injected list of items is searched in order, and
 * the first item whose type equals the requested type supplies the service. A
 * SystemMessageException from the check is logged and turned into a null user, while every other
 * exception reaches the caller.
 */
package com.jalderia.platform.ca;

import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.CertLoginService;
import com.jalderia.platform.login.CertLoginServiceItem;
import com.jalderia.platform.login.CertUserInfo;

import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 数字证书登录的Page
 *
 */
@Service
public class CertPage
{
    @Inject
    private List<CertLoginServiceItem> certServices;

    /**
     * 根据数字证书验证用户
     *
     * @param cert     证书内容
     * @param certType 证书类型
     * @param text     随机数原文
     * @param sign     随机数签名内容
     * @return 验证成功返回用户信息，验证失败返回null
     * @throws Exception 抛出所有异常
     */
    @Service(url = "/ca/verify", method = HttpMethod.post)
    public CertUserInfo verify(String cert, String certType, String sign, String text) throws Exception
    {
        CertLoginService certLoginService = null;
        // A null certType never equals any item type, so it ends in the undefined-service
        // exception below.
        for(CertLoginServiceItem item:certServices)
        {
            if (item.getType().equals(certType))
            {
                certLoginService = item.getService();
                break;
            }
        }

        // Reached when no item matched, including when the injected list is empty.
        if (certLoginService == null)
            throw new SystemException("service for cert " + certType + " is undefined");

        try
        {
            // Only SystemMessageException is caught here, so other failures from check propagate
            // unchanged.
            return certLoginService.check(cert, sign, text);
        }
        catch (SystemMessageException ex)
        {
            Tools.log(ex);
            return null;
        }
    }
}
