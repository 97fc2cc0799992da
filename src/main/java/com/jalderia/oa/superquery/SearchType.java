/*
 * Names the search categories, each with a display label, and marks two of them as groups that
 * expand into simple categories. Integers map to constants by declaration order, so inserting or
 * reordering constants changes which type a given number selects.
 */
package com.jalderia.oa.superquery;

import com.jalderia.platform.commons.SystemException;

import java.util.Arrays;

public enum SearchType
{
    DOCUMENT("公文"),
    EMAIL("邮件"),
    USER("用户"),
    MENU("功能"),
    DOCUMENT_EMAIL("公文/邮件", true),
    ALL("全部", true);

    private String name;

    private boolean isGroup;

    SearchType(String name)
    {
        this.name = name;
        this.isGroup = false;
    }

    SearchType(String name, boolean isGroup)
    {
        this.name = name;
        this.isGroup = isGroup;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isGroup()
    {
        return isGroup;
    }

    public void setGroup(boolean group)
    {
        isGroup = group;
    }

    public static SearchType getType(int value)
    {
        // An unknown number gives null here, while getName(int) gives an empty string for it.
        return Arrays.stream(SearchType.values()).filter(type -> type.ordinal() == value)
                .findFirst().orElse(null);
    }

    public static String getName(int value)
    {
        return Arrays.stream(SearchType.values()).filter(type -> type.ordinal() == value)
                .map(SearchType::getName).findFirst().orElse("");
    }

    public static SearchType[] getAllSimpleType()
    {
        // Yields DOCUMENT, EMAIL, USER and MENU, so any new non-group constant is included in ALL
        // automatically.
        return Arrays.stream(SearchType.values()).filter(type -> !type.isGroup()).toArray(SearchType[]::new);
    }

    public SearchType[] getTargetType() throws Exception
    {
        if (isGroup)
        {
            switch (this)
            {
                case ALL:
                    return getAllSimpleType();
                case DOCUMENT_EMAIL:
                    return new SearchType[]{DOCUMENT, EMAIL};
                default:
                    // Reached only by a group constant that has no case of its own above.
                    throw new SystemException("undefined Group：" + name);
            }
        } else
        {
            return new SearchType[] {this};
        }
    }
}
