package com.jalderia.ods.exchange;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class ExchangeDao extends GeneralDao
{
}
