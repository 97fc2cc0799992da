/*
 * Data access for common menus; the per-user delete and the lookup by user id are declared through
 * annotations instead of written out.
 */
package com.jalderia.platform.menu;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class CommonMenuDao extends GeneralDao
{
    @OQLUpdate("delete from com.jalderia.platform.menu.CommonMenu c where c.userId = :1")
    public abstract void deleteCommonMenuByUserId(Integer userId) throws Exception;

    @GetByField("userId")
    public abstract List<CommonMenu> getCommonMenuByUserId(Integer userId) throws Exception;
}
