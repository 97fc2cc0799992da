/*
 * The three retention periods an archive seal can carry. Each has a stored code from 0 to 2 and
 * display text that is also its toString.
 */
package com.jalderia.ods.archive.manage.enums;

import net.cyan.thunwind.annotation.EnumValue;

/**
 * 归档章的保管期限
 */
public enum SealTerm
{
    /**
     * The database stores these codes, not the constant names, so renaming a constant keeps old
     * rows readable.
     */
    @EnumValue("0")
    Permanent("永久"),
    @EnumValue("1")
    Years30("定期30年"),
    @EnumValue("2")
    Years10("定期10年");

    private final String term;

    private SealTerm(String term)
    {
        this.term = term;
    }

    /**
     * 期限的显示文字，印章模板中的"期限"一项使用它
     */
    public String getTerm()
    {
        return term;
    }

    @Override
    public String toString()
    {
        return term;
    }
}
