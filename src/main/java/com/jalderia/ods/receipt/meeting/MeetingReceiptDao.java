package com.jalderia.ods.receipt.meeting;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 会议回执的存储
 */
public abstract class MeetingReceiptDao extends GeneralDao
{
}
