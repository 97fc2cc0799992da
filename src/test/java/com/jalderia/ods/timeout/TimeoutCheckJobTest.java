/*
 * Adds two unaccepted receives for department 1: one whose deadline passed ten minutes ago and one
 * due in ten minutes. It then runs TimeoutCheckJob once and checks two things: that the DAO's
 * timeout query over the last hour finds only the late receive, and that user 1 receives exactly
 * one reminder message naming it.
 */
package com.jalderia.ods.timeout;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.jalderia.AppServer;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.Tools;

import net.cyan.nest.BeanContainer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The timeout check job: a receive whose receiving deadline passed within the last hour is picked for the reminder,
 * an instant message to the users of the department that take the exchange notices; one due later is not.
 */
public class TimeoutCheckJobTest
{
    private static ReceiveBase addReceive(String title, long deadline) throws Exception
    {
        ReceiveBase receive = new ReceiveBase();
        receive.setTitle(title);
        receive.setDeptId(1);
        receive.setState(ReceiveState.noAccepted);
        receive.setDeadline(new Date(deadline));
        Tools.getBean(OdTimeoutDao.class).add(receive);
        return receive;
    }

    @Test
    public void receivesJustPastTheirDeadlineAreReminded() throws Exception
    {
        AppServer.url("/");
        long now = System.currentTimeMillis();
        // 600000 ms is ten minutes, so the late receive falls inside the one-hour window and the
        // other lies in the future.
        ReceiveBase late = addReceive("超时来文TC1", now - 600000L);
        addReceive("未超时来文TC2", now + 600000L);

        BeanContainer.getContainer().create(TimeoutCheckJob.class).run();

        OdTimeoutDao dao = Tools.getBean(OdTimeoutDao.class);
        // The window runs from an hour ago to now for noAccepted receives, so exactly one row must
        // come back.
        List<ReceiveBase> reminded = dao.getTimeoutReceives(
                Collections.singletonList(ReceiveState.noAccepted), new Date(now - 3600000L), new Date());
        assertEquals(1, reminded.size());
        assertEquals(late.getReceiveId(), reminded.get(0).getReceiveId());
        String remind = "select count(m) from ImMessage m where m.userId=1 and m.content=:1";
        String text = "来文《超时来文TC1》已超过接收期限，请尽快接收";
        // The message may be stored after run returns, so the count is polled up to 50 times at
        // 100 ms, about five seconds, before exactly one message is required.
        for (int i = 0; i < 50 && ((Number) dao.oqlQueryFirst(remind, text)).longValue() == 0; i++)
            Thread.sleep(100);
        assertEquals(1L, ((Number) dao.oqlQueryFirst(remind, text)).longValue());
    }
}
