package com.jalderia.ods.exchange;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class ExchangeReceiveDao extends GeneralDao
{
}
