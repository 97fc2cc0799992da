/*
 * Carries two text values as extra data of a demonstration flow page, shown with the form and
 * submitted with it; it implements Serializable so it can travel with the page's data.
 */
package com.jalderia.ods.exts.demo;

import java.io.Serializable;

/**
 * 演示用的流程页面附加数据，放在流程页面中随表单显示和提交
 */
public class DemoData implements Serializable
{
    /**
     * Fixed, so serialized copies stay readable while the class keeps compatible fields.
     */
    private static final long serialVersionUID = 4280152395271386513L;

    private String xx;

    private String yy;

    public String getXx()
    {
        return xx;
    }

    public void setXx(String xx)
    {
        this.xx = xx;
    }

    public String getYy()
    {
        return yy;
    }

    public void setYy(String yy)
    {
        this.yy = yy;
    }

    public DemoData()
    {
    }
}
