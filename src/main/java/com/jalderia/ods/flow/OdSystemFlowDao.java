package com.jalderia.ods.flow;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class OdSystemFlowDao extends GeneralDao
{
}
