/*
 * Sex values whose icon is looked up through Tools.getCommonIcon by constant name.
 */
package com.jalderia.platform.commons;

import net.cyan.arachne.annotation.NotSerialized;

/**
 * 性别
 * 
 */
public enum Sex
{
    male,female;

    @NotSerialized
    public String getIcon()
    {
        return Tools.getCommonIcon(name());
    }
}
