/*
 * Stores, under a name, a configuration file's last-modified time and md5 text, so that both can
 * be compared with the current file to tell whether the configuration changed. The class performs
 * no comparison itself.
 */
package com.jalderia.distributed;

import java.util.Date;

/**
 * 同步配置文件的签名，对应DTSIGN表的一行，用文件的修改时间和md5判断配置是否变化
 */
public class Sign
{
    /**
     * 签名名称，如switch
     */
    private String name;

    /**
     * 文件的最后修改时间
     */
    private Date lastModified;

    /**
     * 文件的md5
     */
    private String sign;

    public Sign()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getSign()
    {
        return sign;
    }

    /**
     * Takes the digest text exactly as given; no hashing happens here.
     */
    public void setSign(String sign)
    {
        this.sign = sign;
    }
}
