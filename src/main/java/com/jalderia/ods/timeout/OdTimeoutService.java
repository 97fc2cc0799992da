/*
 * Periodic checks that send instant-message reminders for open flow instances and unaccepted
 * receive records whose deadline passed since the previous check. Each check asks the DAO for
 * records with a deadline in the window (from, now], where from is the end of the previous run of
 * that same check or, on the first run, one PERIOD earlier. The window end is then stored as the
 * next start, so successive windows abut. Both methods are synchronized on the one singleton, so
 * the two checks never run at the same time or race on the stored times.
 */
package com.jalderia.ods.timeout;

import com.jalderia.ods.control.timelimit2.ReceiveTimeLimitService;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.message.Message;

import java.util.Arrays;
import java.util.Date;

import net.cyan.nest.annotation.Inject;
import net.cyan.nest.annotation.Injectable;

/**
 * 检查流程实例和接收记录是否超时，对自上次检查以来刚超过期限的发送提醒。
 * 第一次检查时从一小时前算起，与检查任务的周期一致
 */
@Injectable(singleton = true)
public class OdTimeoutService
{
    /**
     * 检查周期，第一次检查时往前查这么长时间
     */
    private static final long PERIOD = 60 * 60 * 1000L;

    @Inject
    private OdTimeoutDao dao;

    /**
     * Upper bound of the last completed instance check; null until the first run finishes, and
     * held only in memory.
     */
    private Date lastInstanceCheck;

    private Date lastReceiveCheck;

    /**
     * 办理中的流程超过办理期限时提醒未办理的人员
     */
    public synchronized void checkInstances() throws Exception
    {
        Date now = new Date();
        // For example, a first run at 10:00 looks back to 09:00, and a later run at 11:00 starts
        // from 10:00.
        Date from = lastInstanceCheck == null ? new Date(now.getTime() - PERIOD) : lastInstanceCheck;

        for (OdFlowInstance instance : dao.getTimeoutInstances(OdFlowInstanceState.unclosed, from, now))
        {
            String content = "文件《" + instance.getTitle() + "》已超过办理期限，请尽快办理";
            // Each user id returned for the instance gets its own message linking to the
            // instance's open page.
            for (Integer userId : ReceiveTimeLimitService.getUserIdByInstanceId(instance.getInstanceId()))
            {
                Message message = new Message();
                message.setMethods("im");
                message.setUserId(userId);
                message.setUrl("/ods/flow/instance/" + instance.getInstanceId() + "/open");
                message.setMessage(content);
                message.send();
            }
        }

        // Set only after every message went out; an exception leaves the old value, so the next
        // call scans the same window again.
        lastInstanceCheck = now;
    }

    /**
     * 未接收的来文超过接收期限时提醒收文部门中接收公文交换通知的用户
     */
    public synchronized void checkReceives() throws Exception
    {
        Date now = new Date();
        Date from = lastReceiveCheck == null ? new Date(now.getTime() - PERIOD) : lastReceiveCheck;

        for (ReceiveBase receiveBase : dao.getTimeoutReceives(Arrays.asList(ReceiveState.noAccepted), from, now))
        {
            Message message = new Message();
            message.setMethods("im");
            message.setUrls(ReceiveBase.getReceiveUrls(ReceiveType.receive));
            message.setMessage("来文《" + receiveBase.getTitle() + "》已超过接收期限，请尽快接收");
            // Addressed by the key od_exchange_notify and the record's department instead of by a
            // user id.
            message.sendTo("od_exchange_notify", receiveBase.getDeptId());
        }

        lastReceiveCheck = now;
    }
}
