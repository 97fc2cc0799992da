package com.jalderia.ods.receipt;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class ReceiptDao extends GeneralDao
{
}
