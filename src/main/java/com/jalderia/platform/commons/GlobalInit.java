/*
 * Acts as a project initialisation task whose run method does nothing.
 */
package com.jalderia.platform.commons;

/**
 * 项目初始化，默认不做任何操作
 *
 */
public class GlobalInit implements Runnable
{
    public void run()
    {
    }
}
