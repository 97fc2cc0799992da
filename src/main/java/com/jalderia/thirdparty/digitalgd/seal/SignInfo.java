/*
 * Holds one signature found when a sealed document is verified. signTime is kept as a String, so
 * no date parsing or time zone handling happens here, and comparing times is left to the caller.
 */
package com.jalderia.thirdparty.digitalgd.seal;

/**
 * 验证盖章文档时返回的一个签章的信息：签章人、印章名称和签章时间
 */
public class SignInfo
{
    /**
     * 签章人
     */
    private String signer;

    /**
     * 印章名称
     */
    private String sealName;

    /**
     * 签章时间
     */
    private String signTime;

    public SignInfo()
    {
    }

    public String getSigner()
    {
        return signer;
    }

    public void setSigner(String signer)
    {
        this.signer = signer;
    }

    public String getSealName()
    {
        return sealName;
    }

    public void setSealName(String sealName)
    {
        this.sealName = sealName;
    }

    public String getSignTime()
    {
        return signTime;
    }

    public void setSignTime(String signTime)
    {
        this.signTime = signTime;
    }
}
