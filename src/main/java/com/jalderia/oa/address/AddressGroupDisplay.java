/*
 * Backs a selectable list of address groups ordered by orderId, and adds an extra "all contacts"
 * entry with group id 0 at the top after each query. Each group's label is its name followed by a
 * count in brackets. Entry 0 counts through the DAO by type and owner, while every other group
 * uses the size of its own card collection.
 */
package com.jalderia.oa.address;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.SelectableListView;

import net.cyan.crud.ToString;
import net.cyan.nest.annotation.Inject;

/**
 * 联系人分组显示控件
 *
 */
public class AddressGroupDisplay extends BaseQueryCrud<AddressGroup, Integer> implements ToString<AddressGroup>
{
    /**个人联系人或者单位通信录*/
    private AddressType type;

    /**联系人所属的用户或者单位ID*/
    private Integer owner;

    public AddressType getType()
    {
        return type;
    }

    public void setType(AddressType type)
    {
        this.type = type;
    }

    public Integer getOwner()
    {
        return owner;
    }

    public void setOwner(Integer owner)
    {
        this.owner = owner;
    }

    public AddressGroupDisplay()
    {
        addOrderBy("orderId");
    }

    protected Object createListView() throws Exception
    {
        return new SelectableListView();
    }

    public void afterQuery() throws Exception
    {
        // Inserting at index 0 after the query puts the id-0 entry first, whatever the orderId
        // ordering. toString relies on id 0 to recognise it.
        AddressGroup card = new AddressGroup(0, "所有联系人");
        getList().add(0, card);
    }

    @Inject
    private AddressCardDao dao;

    @Override
    public String toString(AddressGroup group) throws Exception
    {
        // For id 0 the count comes from the database, so type and owner must be set before
        // rendering. Other groups count their loaded cards instead.
        if (group.getGroupId() == 0)
        {
            return group.getGroupName() + " (" + dao.getCardsCount(type, owner)
                    + ")";
        } else
        {
            return group.getGroupName() + " (" + group.getCards().size() + ")";
        }
    }
}
