/*
 * Abstract data access base for the devolve package; it adds nothing to GeneralDao.
 */
package com.jalderia.platform.devolve;

import net.cyan.thunwind.dao.GeneralDao;

public abstract class DevolveDao extends GeneralDao
{
}
