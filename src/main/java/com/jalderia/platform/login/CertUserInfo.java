/*
 * Holds the ids and the subject CN read from a certificate. It has only getters, and the id array
 * is returned exactly as stored.
 */
package com.jalderia.platform.login;

/**
 * 从数字证书中读出的用户信息
 */
public class CertUserInfo
{
    /**
     * 证书标识，如证书中的用户标识和证书序列号，任一标识都可用来查找用户
     */
    private String[] certIds;

    /**
     * 证书名称，即证书主题中的CN
     */
    private String certName;

    public CertUserInfo(String[] certIds, String certName)
    {
        this.certIds = certIds;
        this.certName = certName;
    }

    public String[] getCertIds()
    {
        return certIds;
    }

    public String getCertName()
    {
        return certName;
    }
}
