/*
 * Two constants; declaration order gives tab ordinal 0 and blank ordinal 1.
 */
package com.jalderia.platform.desktop;

/**
 * 自定义链接的打开方式,tab表示在Tab中打开,blank表示在新窗口中打开
 */
public enum UserLinkTarget
{
    tab,blank
}
