/*
 * Registers, as a singleton bean, the certificate-login entry of type gdca, whose checks are
 * delegated to a GdcaCertLoginService0 created once in the constructor.
 */
package com.jalderia.platform.ca;

import com.jalderia.platform.login.CertLoginServiceItem;
import com.jalderia.thirdparty.gdca.GdcaCertLoginService0;

import net.cyan.nest.annotation.Bean;

/**
 * 数字证书登录服务中的gdca类证书（certType=gdca）：证书由配置目录gdca下的根证书验证，签名在本机验证
 */
@Bean(scope = "singleton")
public class GdcaCertServiceItem extends CertLoginServiceItem
{
    public GdcaCertServiceItem()
    {
        setType("gdca");
        setService(new GdcaCertLoginService0());
    }
}
