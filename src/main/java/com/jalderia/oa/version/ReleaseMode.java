/*
 * Release mode whose toString gives the Chinese display label for each mode.
 */
package com.jalderia.oa.version;

/**
 * 版本更新方式
 */
public enum ReleaseMode
{
    //自动
    SYSTEM,
    //手动
    MANUAL;


    @Override
    public String toString()
    {
        switch(this)
        {
            case SYSTEM: return "自动";
            case MANUAL: return "手动";
            default: return "自动";

        }
    }
}
