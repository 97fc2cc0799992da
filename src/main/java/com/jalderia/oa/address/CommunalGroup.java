/*
 * A named group of cards in one unit's shared address book. deptId names the unit, and the cards
 * are a one-to-many relation left out of serialized output. The constructors let a group be built
 * from a name alone, or from an id and a name.
 */
package com.jalderia.oa.address;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 单位通讯录的联系人分组，属于一个单位
 */
@Entity(table = "OACOMMUNALGROUP", keys = "groupId")
public class CommunalGroup
{
    /**
     * The key is generated on save; cards refer to it through groupId.
     */
    @Generatable(length = 9)
    private Integer groupId;

    /**
     * 分组名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String groupName;

    /**
     * 所属单位id
     */
    private Integer deptId;

    /**
     * 分组里的联系人
     */
    @NotSerialized
    @OneToMany
    private List<CommunalAddressCard> cards;

    public CommunalGroup()
    {
    }

    /**
     * Sets only the name, leaving the id and unit null, as for a group known so far only by its
     * name.
     */
    public CommunalGroup(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * Sets the id and name without the unit or cards.
     */
    public CommunalGroup(Integer groupId, String groupName)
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

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * The one-to-many cards of this group, not serialized.
     */
    public List<CommunalAddressCard> getCards()
    {
        return cards;
    }

    public void setCards(List<CommunalAddressCard> cards)
    {
        this.cards = cards;
    }
}
