/*
 * Pairs the id of a signed-attachment backup with its name as a plain holder with no logic; both
 * fields stay null until set.
 */
package com.jalderia.ods.e_oa.dto;

/**
 * 签批附件的简要信息：附件备份id和附件名称
 */
public class AnnexBean
{
    /**
     * 附件备份id，见AnnexBak
     */
    private Integer annexId;

    /**
     * 附件名称
     */
    private String annexName;

    public Integer getAnnexId()
    {
        return annexId;
    }

    public void setAnnexId(Integer annexId)
    {
        this.annexId = annexId;
    }

    public String getAnnexName()
    {
        return annexName;
    }

    public void setAnnexName(String annexName)
    {
        this.annexName = annexName;
    }
}
