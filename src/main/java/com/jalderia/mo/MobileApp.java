/*
 * A mobile app that can be opened for mobile users. Only the name is required by validation; the
 * code is optional.
 */
package com.jalderia.mo;

import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 移动应用，可以给移动用户开通
 */
@Entity(table = "MOAPP", keys = "appId")
public class MobileApp
{
    /**
     * The key is generated on save, and MOUSERAPP rows refer to it.
     */
    @Generatable(length = 9)
    private Integer appId;

    /**
     * 应用名称
     */
    @Require
    @ColumnDescription(type = "varchar(100)")
    private String appName;

    /**
     * 应用编码
     */
    @ColumnDescription(type = "varchar(50)")
    private String appCode;

    public MobileApp()
    {
    }

    public Integer getAppId()
    {
        return appId;
    }

    public void setAppId(Integer appId)
    {
        this.appId = appId;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * An optional short code kept next to the display name.
     */
    public String getAppCode()
    {
        return appCode;
    }

    public void setAppCode(String appCode)
    {
        this.appCode = appCode;
    }
}
