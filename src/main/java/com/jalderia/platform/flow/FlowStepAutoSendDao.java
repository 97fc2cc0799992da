/*
 * Loads unsent auto-submit records whose sendTime falls in the two hours before now, from the
 * entity named by the given class.
 */
package com.jalderia.platform.flow;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.DateUtils;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class FlowStepAutoSendDao extends GeneralDao
{
    public <T extends FlowStepAutoSend> List<FlowStepAutoSend> getAutoSends(Class<T> autoSendClass) throws Exception
    {
        Date date = new Date();
        // Window example: a run at 10:00 returns rows with sendTime from 08:00 inclusive up to
        // 10:00 exclusive.
        Date startTime = DateUtils.addHour(date, -2);
        Date endTime = date;

        return oqlQuery("select s from " + autoSendClass.getName() + " s where sent=0 and sendTime>=: and sendTime<:",
                startTime, endTime);
    }
}
