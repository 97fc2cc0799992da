/*
 * Left-hand group list for the contact-card page, showing the department's groups with member
 * counts. loadList fetches the groups and puts an "all contacts" entry with id 0 first; toString
 * shows each entry as "name (count)", counting the department's cards for that entry and each
 * group's cards otherwise.
 */
package com.jalderia.oa.address;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.SelectableListView;

import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.crud.ToString;
import net.cyan.nest.annotation.Inject;

/**
 * 通讯地址中心的左边界面，只负责显示，所有的添加功能都在联系人界面中添加
 */
public class CommunalGroupDisplay extends BaseQueryCrud<CommunalGroup, Integer> implements ToString<CommunalGroup>
{
    /**
     * 通信中心的qry对象的提供者
     */
    @Inject
    private static Provider<CommunalAddressCardDao> daoProvider;

    /**
     * Department whose groups are listed and whose cards are counted for the "all contacts" entry.
     */
    private Integer deptId;

    public CommunalGroupDisplay(){}

    public CommunalGroupDisplay(Integer deptId)
    {
        this.deptId = deptId;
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
     * 获得单位所有的联系人分组，为显示做准备
     *
     * @throws Exception 获得列表的过程中发生异常，系统就会抛出此异常
     */
    @Override
    protected void loadList() throws Exception
    {
        List<CommunalGroup> groups = daoProvider.get().getCommunalGroups(deptId);
        //用户创建联系人界面一开始默认应该是所有的联系人
        groups.add(0, new CommunalGroup(0, "所有联系人"));
        setAllList(groups);
    }

    /**
     * 显示分组列表
     *
     * @return 列表界面的显示结果
     * @throws Exception 创建界面的过程中发生异常，系统就会抛出此异常
     */
    @Override
    protected Object createListView() throws Exception
    {
        return new SelectableListView();
    }

    /**
     * 将组成员显示为分组名(成员数)
     *
     * @param communalGroup 要显示的对象
     * @return 显示后的字符串
     * @throws Exception 如果显示的过程中发生异常，系统就会抛出此异常
     */
    public String toString(CommunalGroup communalGroup) throws Exception
    {
        // Id 0 marks the all-contacts entry, counted over the whole department by the DAO; e.g. 25
        // cards gives "所有联系人 (25)".
        if (communalGroup.getGroupId() == 0)
            return communalGroup.getGroupName() + " (" + daoProvider.get()
                    .getCommunalAddressCardsCount(deptId) + ")";

        // Other groups count their own cards, with a null collection shown as 0; e.g. three cards
        // in "客户" gives "客户 (3)".
        return communalGroup.getGroupName() + " (" +
                (communalGroup.getCards() == null ? "0" : communalGroup.getCards().size()) + ")";
    }
}
