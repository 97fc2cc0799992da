/*
 * Empty abstract DAO base for export code that adds nothing to GeneralDao.
 */
package com.jalderia.platform.organ.export;

import net.cyan.thunwind.dao.GeneralDao;

public abstract class ExportDao  extends GeneralDao
{

}
