/*
 * Categories of mail search, each carrying the display label that getName returns.
 */
package com.jalderia.oa.superquery;

/**
 * 邮件查询的分类：收到的邮件和已发邮件
 */
public enum MailQueryType
{
    RECEIVED("收件箱"),
    SENDED("已发邮件");

    private final String name;

    MailQueryType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
