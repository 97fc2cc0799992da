/*
 * One page of a form definition: an id, a title and the Form3 laid out on it.
 */
package com.jalderia.platform.form3;

/**
 * 表单定义中的一个页面：编号、标题和页面的表单
 */
public class Form3Page
{
    private String id;

    private String title;

    /**
     * Each page holds its own Form3, so the pages of one definition carry separate forms.
     */
    private Form3 form;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Form3 getForm()
    {
        return form;
    }

    public void setForm(Form3 form)
    {
        this.form = form;
    }
}
