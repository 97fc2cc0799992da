/*
 * One signing instruction for dynamicSign: a page, a keyword, a seal id and a localType code.
 * DdSealService builds one with page 1 and localType 1. The fields are sent under these property
 * names inside signatoriesList.
 */
package com.jalderia.thirdparty.digitalgd.seal;

public class Signatory
{
    private int page;

    private String keyWord;

    private String sealId;

    private int localType;

    public Signatory()
    {
    }

    public Signatory(int page, String keyWord, String sealId, int localType)
    {
        this.page = page;
        this.keyWord = keyWord;
        this.sealId = sealId;
        this.localType = localType;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public String getKeyWord()
    {
        return keyWord;
    }

    public void setKeyWord(String keyWord)
    {
        this.keyWord = keyWord;
    }

    public String getSealId()
    {
        return sealId;
    }

    public void setSealId(String sealId)
    {
        this.sealId = sealId;
    }

    public int getLocalType()
    {
        return localType;
    }

    public void setLocalType(int localType)
    {
        this.localType = localType;
    }
}
