/*
 * Both maps are keyed and valued by strings, so the receive ids and adoption values arrive as
 * text. They must be converted to the Long and Integer fields of MacroCollectAdopt before use.
 */
package com.jalderia.ods.macro.collect;

import java.util.Map;

/**
 * 页面提交的征求意见汇总：汇总说明，按接收记录ID的采纳情况和说明
 */
public class MacroCollectForm
{
    private String summaryRemark;

    private Map<String, String> adopt;

    private Map<String, String> remark;

    public String getSummaryRemark()
    {
        return summaryRemark;
    }

    public void setSummaryRemark(String summaryRemark)
    {
        this.summaryRemark = summaryRemark;
    }

    public Map<String, String> getAdopt()
    {
        return adopt;
    }

    public void setAdopt(Map<String, String> adopt)
    {
        this.adopt = adopt;
    }

    public Map<String, String> getRemark()
    {
        return remark;
    }

    public void setRemark(Map<String, String> remark)
    {
        this.remark = remark;
    }
}
