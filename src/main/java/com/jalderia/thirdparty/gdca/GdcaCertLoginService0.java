/*
 * Certificate login service on BaseCertLoginService that reads certificate ids through GdcaUtils.
 * It trusts only certificates under the config path /gdca.
 */
package com.jalderia.thirdparty.gdca;

import com.jalderia.platform.commons.BouncyCastleInited;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.BaseCertLoginService;

import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import net.cyan.commons.security.PathCertsTrustManager;

/**
 * 国信CA登录服务
 * <p>
 *     使用国信证书体系服务器端检测文件(/gdca)
 * </p>
 *
 */
public class GdcaCertLoginService0 extends BaseCertLoginService
{
    static
    {
        // Runs once when the class loads and changes the provider list for the whole JVM: it
        // removes the provider named SunEC, then initialises BouncyCastle.
        Security.removeProvider("SunEC");
        BouncyCastleInited.init();
    }

    @Override
    protected String[] getCertIds(X509Certificate certificate)
    {
        return GdcaUtils.getCertIds(certificate);
    }

    @Override
    protected X509TrustManager createTrustManager() throws Exception
    {
        return new PathCertsTrustManager(Tools.getConfigPath("/gdca"));
    }
}
