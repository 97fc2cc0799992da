/*
 * Defines a named group of url patterns stored in INFUNCTION; granting the function to an
 * interface user is what lets that user call those urls. The patterns are held as one text value,
 * and this class does no matching itself.
 */
package com.jalderia.in;

import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 接口功能，一个功能对应若干url模式（用空白、逗号或分号分隔，*匹配一段不含/和.的文字），
 * 接口用户被授予功能后才能调用这些url
 */
@Entity(table = "INFUNCTION", keys = "functionId")
public class InterfaceFunction
{
    /**
     * Key marked Generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer functionId;

    /**
     * 接口名称
     */
    @Require
    @ColumnDescription(type = "varchar(250)")
    private String functionName;

    /**
     * 功能包含的url模式
     */
    @ColumnDescription(type = "varchar(4000)")
    private String urls;

    /**
     * 是否有效，null视为有效
     */
    private Boolean valid;

    public InterfaceFunction()
    {
    }

    public Integer getFunctionId()
    {
        return functionId;
    }

    public void setFunctionId(Integer functionId)
    {
        this.functionId = functionId;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    /**
     * Kept as one unsplit string of up to 4000 characters; this class never parses it.
     */
    public String getUrls()
    {
        return urls;
    }

    public void setUrls(String urls)
    {
        this.urls = urls;
    }

    /**
     * A Boolean, so a stored null is possible. Code that treats null as valid must test for false,
     * not for true.
     */
    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
    }
}
