/*
 * Categories of document search, each carrying the Chinese display label that getName returns.
 */
package com.jalderia.oa.superquery;

/**
 * 公文查询的分类；查询结果默认显示第一个有结果的分类
 */
public enum DocQueryType
{
    PERSONAL("个人公文"),
    DEPT("部门公文"),
    SEND("发文"),
    RECEIVE("收文");

    private final String name;

    DocQueryType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
