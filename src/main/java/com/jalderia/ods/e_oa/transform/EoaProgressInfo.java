/*
 * Progress report for the conversion, with a fixed title and a constant 50% figure; its
 * description names the file held in the static fileName.
 */
package com.jalderia.ods.e_oa.transform;

import net.cyan.arachne.ProgressInfo;

public class EoaProgressInfo implements ProgressInfo
{
    /**
     * Static, so one value is shared by every instance and every concurrent request.
     */
    static String fileName;
    @Override
    public String getProgressName()
    {
        return "正在转换E笔办文数据";
    }

    @Override
    public float getPercentage()
    {
        return 0.5f;
    }

    @Override
    public String getDescription()
    {
        return "正在转换"+fileName;
    }

    public static String getFileName()
    {
        return fileName;
    }

    public static void setFileName(String fileName)
    {
        EoaProgressInfo.fileName = fileName;
    }
}
