/*
 * Bean that groups a text id, an extension name and a list of AnnexBean entries built up one at a
 * time through addAnnex.
 */
package com.jalderia.ods.e_oa.dto;

import java.util.ArrayList;
import java.util.List;

public class AllSignBak
{
    private Integer textId;

    /**
     * Starts as an empty list so addAnnex works on a new object; after setAnnexList, later adds go
     * into the list the caller passed in.
     */
    private List<AnnexBean> annexList = new ArrayList<AnnexBean>();

    private String extName;

    public AllSignBak()
    {
    }


    public Integer getTextId()
    {
        return textId;
    }

    public void setTextId(Integer textId)
    {
        this.textId = textId;
    }

    public List<AnnexBean> getAnnexList()
    {
        return annexList;
    }

    public void setAnnexList(List<AnnexBean> annexList)
    {
        this.annexList = annexList;
    }

    public void addAnnex(AnnexBean annex)
    {
        this.annexList.add(annex);
    }

    public String getExtName()
    {
        return extName;
    }

    public void setExtName(String extName)
    {
        this.extName = extName;
    }
}
