package com.jalderia.ods.receipt.meeting;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * TODO
 */
public abstract class MeetingReceiptDao extends GeneralDao
{
}
