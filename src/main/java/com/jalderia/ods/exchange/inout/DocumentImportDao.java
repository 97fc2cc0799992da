/*
 * An abstract DAO that adds nothing and inherits all data access from GeneralDao.
 */
package com.jalderia.ods.exchange.inout;

import net.cyan.thunwind.dao.GeneralDao;

public abstract class DocumentImportDao extends GeneralDao
{

}
