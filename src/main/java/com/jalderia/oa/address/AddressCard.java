/*
 * A contact card that belongs to a user's personal contacts or to a unit's address book. The type
 * decides which, and owner holds the matching user or unit id. It can sit in one group or in none.
 */
package com.jalderia.oa.address;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 联系人名片，属于一个用户的个人联系人或者一个单位的通信录，可归入其中一个分组
 */
@Entity(table = "OAADDRESSCARD", keys = "cardId")
public class AddressCard
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer cardId;

    /**
     * 姓名
     */
    @ColumnDescription(type = "varchar(50)")
    private String name;

    /**
     * 个人联系人或者单位通信录
     */
    private AddressType type;

    /**
     * 名片所属的用户或者单位ID
     */
    private Integer owner;

    /**
     * 所属分组id，未分组时为空
     */
    private Integer groupId;

    public Integer getCardId()
    {
        return cardId;
    }

    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public AddressType getType()
    {
        return type;
    }

    public void setType(AddressType type)
    {
        this.type = type;
    }

    /**
     * Read together with type: the same number is a user id for personal contacts and a unit id
     * for a unit address book.
     */
    public Integer getOwner()
    {
        return owner;
    }

    public void setOwner(Integer owner)
    {
        this.owner = owner;
    }

    /**
     * A null value means the card is not in any group.
     */
    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }
}
