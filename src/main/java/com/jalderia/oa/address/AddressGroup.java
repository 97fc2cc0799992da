/*
 * A named group of contact cards. Like a card, it belongs to a user's personal contacts or to a
 * unit's address book, chosen by type, with owner as the matching id. orderId gives its sort
 * position, and its cards are a one-to-many relation left out of serialized output.
 */
package com.jalderia.oa.address;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 联系人分组，属于一个用户的个人联系人或者一个单位的通信录
 */
@Entity(table = "OAADDRESSGROUP", keys = "groupId")
public class AddressGroup
{
    /**
     * The key is generated on save; cards refer to it through their groupId.
     */
    @Generatable(length = 9)
    private Integer groupId;

    /**
     * 分组名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String groupName;

    /**
     * 个人联系人或者单位通信录
     */
    private AddressType type;

    /**
     * 分组所属的用户或者单位ID
     */
    private Integer owner;

    /**
     * 排序号
     */
    private Integer orderId;

    /**
     * 分组里的联系人
     */
    @NotSerialized
    @OneToMany
    private List<AddressCard> cards;

    public AddressGroup()
    {
    }

    /**
     * Sets only the id and name, leaving type, owner and order null. It suits a lightweight group
     * reference.
     */
    public AddressGroup(Integer groupId, String groupName)
    {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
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
     * The meaning follows type, as on AddressCard: a user id or a unit id.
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
     * The sort position among the owner's groups.
     */
    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    /**
     * The one-to-many cards of this group, not serialized.
     */
    public List<AddressCard> getCards()
    {
        return cards;
    }

    public void setCards(List<AddressCard> cards)
    {
        this.cards = cards;
    }
}
