/*
 * Serializable value naming a member by its type plus id. The display name travels with it but
 * takes no part in identity, so two members with the same type and id are equal even when their
 * names differ.
 */
package com.jalderia.platform.group;

import java.io.Serializable;

/**
 * 一个成员：部门、用户、部门组、用户组等，以类型和id区分
 */
public class Member implements Serializable
{
    private static final long serialVersionUID = 3871623098425529104L;

    private MemberType type;

    private Integer id;

    private String name;

    public Member()
    {
    }

    public Member(MemberType type, Integer id, String name)
    {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    public MemberType getType()
    {
        return type;
    }

    public void setType(MemberType type)
    {
        this.type = type;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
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

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Member))
            return false;

        Member member = (Member) o;
        // Type is compared by reference and id by value, with two null ids counting as equal; name
        // is ignored.
        return type == member.type && (id == null ? member.id == null : id.equals(member.id));
    }

    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals, so equal members share a hash. A null part
        // adds 0; for example, null type with id 4 gives 0*31 + 4 = 4.
        return (type == null ? 0 : type.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString()
    {
        // Returns the name alone, which may be null.
        return name;
    }
}
