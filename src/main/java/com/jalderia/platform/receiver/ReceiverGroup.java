/*
 * Describes one browsable group of receivers, such as a department, as returned by
 * ReceiverProvider.getGroups. The hasChildren flag lets a tree show an expand control without
 * first loading the subgroups.
 */
package com.jalderia.platform.receiver;

import java.io.Serializable;

/**
 * 收件人的一个分组，如一个部门，分组可以有下级分组
 */
public class ReceiverGroup implements Serializable
{
    /**
     * Fixed so serialized groups stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 6218841310923307585L;

    private String id;

    private String name;

    /**
     * 是否有下级分组
     */
    private boolean hasChildren;

    public ReceiverGroup()
    {
    }

    /**
     * Convenience constructor for providers that know all three values at once.
     */
    public ReceiverGroup(String id, String name, boolean hasChildren)
    {
        this.id = id;
        this.name = name;
        this.hasChildren = hasChildren;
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

    public boolean isHasChildren()
    {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren)
    {
        this.hasChildren = hasChildren;
    }
}
