/*
 * Data access for contact cards; apart from one count query, everything comes from GeneralDao.
 */
package com.jalderia.oa.address;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 联系人名片的数据访问
 */
public abstract class AddressCardDao extends GeneralDao
{
    /**
     * Counts the cards of one type and owner; :1 and :2 bind the two arguments in order.
     */
    @OQL("select count(c) from AddressCard c where c.type=:1 and c.owner=:2")
    public abstract Integer getCardsCount(AddressType type, Integer owner) throws Exception;
}
