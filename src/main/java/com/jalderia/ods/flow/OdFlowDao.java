package com.jalderia.ods.flow;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class OdFlowDao extends GeneralDao
{
}
