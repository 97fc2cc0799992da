/*
 * Per-application setting whose qrPfefix getQrUrl places before a code's type and scene id.
 */
package com.jalderia.platform.barcode;

public class QrConfig
{
    private String qrPfefix;

    /**
     * 获取前缀
     */
    public String getQrPfefix()
    {
        return qrPfefix;
    }

    public void setQrPfefix(String qrPfefix)
    {
        this.qrPfefix = qrPfefix;
    }
}
