/*
 * Abstract DAO whose methods are declared only through OQL or OQLUpdate annotations. Arguments
 * bind positionally, with :1 as the first parameter and :2 as the second. It covers reading a
 * department's groups, counting its cards, finding a group id by name, and moving cards between
 * groups.
 */
package com.jalderia.oa.address;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class CommunalAddressCardDao extends GeneralDao
{
    @OQL("select g from CommunalGroup g where deptId=:1")
    public abstract List<CommunalGroup> getCommunalGroups(Integer deptId) throws Exception;

    /**
     * Detaches all cards from a group by nulling groupId rather than deleting them.
     */
    @OQLUpdate("update CommunalAddressCard set groupId=null where groupId=:1")
    public abstract void deleteCommunalGroupMembers(Integer groupId) throws Exception;

    /**
     * The argument order is old id then new id, matching :1 in the where clause and :2 in the set
     * clause.
     */
    @OQLUpdate("update CommunalAddressCard set groupId=:2 where groupId=:1")
    public abstract void updateCommunalGroupMembers(Integer oldGroupId, Integer newGroupId) throws Exception;

    @OQL("select count(c) from CommunalAddressCard c where deptId=:1")
    public abstract Integer getCommunalAddressCardsCount(Integer deptId) throws Exception;

    /**
     * Matches on both name and department, so equal group names in different departments stay
     * apart. The import code treats a null result as "no such group" and creates one.
     */
    @OQL("select groupId from CommunalGroup where groupName=:1 and deptId=:2")
    public abstract Integer getGroupId(String groupName, Integer deptId) throws Exception;
}
