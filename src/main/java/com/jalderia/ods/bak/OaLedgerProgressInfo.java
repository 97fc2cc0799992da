/*
 * Reports progress while ledger exports run. The export service calls init once before writing
 * each file, and the progress display reads the name, percentage and description. Before the first
 * init it shows that data is being queried. After that it shows the current ledger's name and
 * record count.
 */
package com.jalderia.ods.bak;

import net.cyan.arachne.ProgressInfo;

/**
 * 台账导出的进度，每生成一个台账文件前由服务报告台账名称和记录数
 */
public class OaLedgerProgressInfo implements ProgressInfo
{
    private static final long serialVersionUID = -3208564402936121045L;

    /**
     * 正在导出的台账名称
     */
    private String exportName;

    /**
     * 正在导出的台账的记录数
     */
    private int count;

    /**
     * 已开始导出的台账文件数
     */
    private int exported;

    /**
     * 开始导出一个台账文件
     *
     * @param exportName 台账导出名称
     * @param count      记录数
     */
    public void init(String exportName, int count)
    {
        this.exportName = exportName;
        this.count = count;
        // Counts files started so far; getPercentage relies on this count.
        exported++;
    }

    public String getProgressName()
    {
        return "正在导出台账";
    }

    /**
     * 开始导出第一个文件之前为0，之后文件正在写出，为1
     */
    public float getPercentage()
    {
        // Only 0 or 1, never a fraction. It reaches 1 on the first init and stays there.
        return exported > 0 ? 1 : 0;
    }

    public String getDescription()
    {
        // A null name means init has not run yet.
        if (exportName == null)
            return "正在查询台账数据";

        return "正在导出台账：" + exportName + "，共" + count + "条记录";
    }
}
