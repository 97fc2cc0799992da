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
 * The timeout check job: a receive whose receiving deadline passed within the last hour is picked for the reminder
 * (sent as an instant message, which has no sender here), one due later is not.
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
        ReceiveBase late = addReceive("超时来文TC1", now - 600000L);
        addReceive("未超时来文TC2", now + 600000L);

        BeanContainer.getContainer().create(TimeoutCheckJob.class).run();

        List<ReceiveBase> reminded = Tools.getBean(OdTimeoutDao.class).getTimeoutReceives(
                Collections.singletonList(ReceiveState.noAccepted), new Date(now - 3600000L), new Date());
        assertEquals(1, reminded.size());
        assertEquals(late.getReceiveId(), reminded.get(0).getReceiveId());
    }
}
