/*
 * Base class for certificate login: check logs the certificate, signature and random text, then
 * calls the subclass's verify, and builds the user info from the certificate string through
 * GdcaUtils only if verify returns normally. Certificate ids are also read from the string form.
 * The two X509Certificate-based methods always throw UnsupportedOperationException, so callers
 * must use the string-based path.
 */
package com.jalderia.thirdparty.gdca;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.CertLoginService;
import com.jalderia.platform.login.CertUserInfo;

import java.security.cert.X509Certificate;

/**
 * 国信CA登录服务接口
 *
 */
public abstract class AbstractGdcaCertLoginService implements CertLoginService
{
    /**
     * Starts as true. It is only stored and exposed here; subclasses can read it because it is
     * protected.
     */
    protected boolean checkCert = true;

    public boolean isCheckCert()
    {
        return checkCert;
    }

    public void setCheckCert(boolean checkCert)
    {
        this.checkCert = checkCert;
    }

    @Override
    public CertUserInfo check(String cert, String sign, String random) throws Exception
    {
        Tools.log("cert:" + cert);
        Tools.log("sign:" + sign);
        Tools.log("random:" + random);
        // verify reports rejection only by throwing, so the user info below is never built for a
        // rejected login.
        verify(cert, sign, random);
        return GdcaUtils.getUserInfo(cert);
    }

    /**
     * 校验登录信息
     * @param cert 证书
     * @param sign 签名结果
     * @param random 原文
     * @throws Exception 验证失败时的错误信息
     */
    protected abstract void verify(String cert, String sign, String random)
            throws Exception;

    @Override
    public String[] getCertIds(String cert) throws Exception
    {
        return GdcaUtils.getCertIds(cert);
    }

    @Override
    public boolean accpet(X509Certificate certificate) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public CertUserInfo getUserInfo(X509Certificate certificate) throws Exception
    {
        throw new UnsupportedOperationException("Method not implemented.");
    }
}
