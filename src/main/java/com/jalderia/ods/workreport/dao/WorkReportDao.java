/*
 * Abstract data access type for work reports, inheriting GeneralDao's operations.
 */
package com.jalderia.ods.workreport.dao;

import net.cyan.thunwind.dao.GeneralDao;

public abstract class WorkReportDao extends GeneralDao
{
}
