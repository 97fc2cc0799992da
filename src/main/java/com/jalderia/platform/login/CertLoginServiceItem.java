/*
 * Configuration pair that binds a certificate type name to the CertLoginService handling it; both
 * fields are set through setters.
 */
package com.jalderia.platform.login;

/**
 * 证书类型和对应的证书登录服务，在配置中登记
 */
public class CertLoginServiceItem
{
    /**
     * 证书类型
     */
    private String type;

    /**
     * 此类证书的登录服务
     */
    private CertLoginService service;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public CertLoginService getService()
    {
        return service;
    }

    public void setService(CertLoginService service)
    {
        this.service = service;
    }
}
