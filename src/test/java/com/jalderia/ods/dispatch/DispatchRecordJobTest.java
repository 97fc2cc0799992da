/*
 * Checks that the dispatch record job copies a receive time limit's deadline onto its flow
 * instance. An unclosed flow and a limit with a deadline three days ahead are stored. The job is
 * run once, and the flow's deadline must then equal the limit's.
 */
package com.jalderia.ods.dispatch;

import com.jalderia.AppServer;
import com.jalderia.ods.control.timelimit2.ReceiveTimeLimit;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.nest.BeanContainer;
import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The half-hourly job that copies the deadlines of time-limited documents onto their flow instances.
 */
public class DispatchRecordJobTest
{
    @Test
    public void jobCopiesTheLimitDeadlineOntoTheFlow() throws Exception
    {
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        // Millis mod 100,000,000 times 10 plus 7 gives an id ending in 7, so millis ending
        // 12,345,678 give 123,456,787.
        Long instanceId = System.currentTimeMillis() % 100000000L * 10 + 7;
        OdFlowInstance instance = new OdFlowInstance();
        instance.setInstanceId(instanceId);
        instance.setDeptId(1);
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        dao.add(instance);
        // Now, cut to whole seconds, plus 3 × 86,400,000 ms (three days); dropping the
        // milliseconds keeps the exact comparison below valid for a value stored to the second.
        Date deadLine = new Date(System.currentTimeMillis() / 1000 * 1000 + 3 * 86400000L);
        dao.add(new ReceiveTimeLimit(instanceId, deadLine, null));

        BeanContainer.getContainer().create(DispatchRecordJob.class).run();

        // The dates are compared as epoch milliseconds, so only the instant has to match.
        assertEquals(deadLine.getTime(), dao.load(OdFlowInstance.class, instanceId).getDeadline().getTime());
    }
}
