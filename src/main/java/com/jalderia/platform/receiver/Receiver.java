/*
 * Describes one selectable receiver that a ReceiverProvider returns, whether while browsing a
 * group or from a keyword query. It is a serializable bean so lists of receivers can be sent to
 * the page, and the editable flag controls what the user may do once one is chosen.
 */
package com.jalderia.platform.receiver;

import java.io.Serializable;

/**
 * 一个可选的收件人：id、显示的名称和说明，value为填入收件人输入框的值
 */
public class Receiver implements Serializable
{
    /**
     * Fixed so serialized instances stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 4410329736281943126L;

    private String id;

    private String name;

    private String value;

    private String remark;

    /**
     * 选中后能否在输入框中修改
     */
    private boolean editable = true;

    public Receiver()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }
}
