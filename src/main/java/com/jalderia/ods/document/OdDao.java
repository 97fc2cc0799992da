package com.jalderia.ods.document;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class OdDao extends GeneralDao
{
}
