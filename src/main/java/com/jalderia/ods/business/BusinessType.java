/*
 * Business type keyed by its code string, with a display name.
 */
package com.jalderia.ods.business;

import net.cyan.thunwind.annotation.Entity;

/**
 * 业务的类型：收文、发文、征求意见等
 */
@Entity(table = "ODBUSINESSTYPE", keys = "type")
public class BusinessType
{
    /**
     * Code compared by BusinessDao against the requested list of types.
     */
    private String type;

    private String typeName;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String toString()
    {
        // Falls back to the code when no name is set, e.g. type "send" with a null typeName prints
        // "send".
        return typeName == null ? type : typeName;
    }
}
