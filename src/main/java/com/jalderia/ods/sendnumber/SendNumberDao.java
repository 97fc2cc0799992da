package com.jalderia.ods.sendnumber;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class SendNumberDao extends GeneralDao
{
}
