/*
 * Leave approval status with two constants; toString returns the Chinese label (not approved or
 * approved) rather than the constant name.
 */
package com.jalderia.ods.bak;

import net.cyan.thunwind.annotation.EnumValue;

public enum OdVacationStatus
{
    @EnumValue("0")
    NotPassed("请假未通过审核"),
    @EnumValue("1")
    Passed("请假已通过审核");

    private final String linkName;

    private OdVacationStatus(String linkName)
    {
        this.linkName = linkName;
    }

    public String toString()
    {
        return linkName;
    }
}
