/*
 * Result of SealApi.verify: an integer verification result plus an array of SignInfo entries.
 */
package com.jalderia.thirdparty.digitalgd.seal;

public class VerifyInfo
{
    private int verifyResult;

    private SignInfo[] singInfo;

    public int getVerifyResult()
    {
        return verifyResult;
    }

    public void setVerifyResult(int verifyResult)
    {
        this.verifyResult = verifyResult;
    }

    public SignInfo[] getSingInfo()
    {
        return singInfo;
    }

    public void setSingInfo(SignInfo[] singInfo)
    {
        this.singInfo = singInfo;
    }
}
