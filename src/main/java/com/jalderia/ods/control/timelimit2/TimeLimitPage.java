/*
 * Serves a page for viewing and changing a receive flow's completion deadline and reminder time.
 * editTimeLimit loads the record for the bound instanceId and names the view to render. save
 * checks that the stored record is not final and that the current user is among the flow's users,
 * then validates the submitted times. It then copies the deadline onto the flow instance and its
 * receive document, and finally saves the record and hands it to ReceiveTimeLimitService. The
 * fields hold page-bound state shared by these calls.
 */
package com.jalderia.ods.control.timelimit2;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 时限处理的页面
 *
 */
@Service
public class TimeLimitPage
{
    private ReceiveTimeLimit receiveTimeLimit;

    private Long instanceId;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private ReceiveTimeLimitDao dao;

    private boolean modify;

    private boolean readOnly;

    /**
     * 调整办结时限
     *
     * @return
     */
    @Service(url = "/od/receive/timelimit")
    public String editTimeLimit() throws Exception
    {
        // The record is looked up by instanceId, which must be bound before this call.
        receiveTimeLimit = dao.getReceiveTimeLimit(instanceId);
        return "timelimit2";
    }

    /**
     * 保存时限、同时更新业务表中该流程对应的办结时限
     * @param state
     * @throws Exception
     */
    @Service
    @Transactional
    public void save(TimeLimitState state) throws Exception
    {
        // only a dealer of the flow changes its limit, and a final limit is kept
        ReceiveTimeLimit stored = dao.getReceiveTimeLimit(receiveTimeLimit.getInstanceId());
        // Because && binds tighter than ||, the user-membership check applies even when no record
        // is stored yet, so a new record also needs an authorized user.
        if (stored != null && TimeLimitState.FINAL.equals(stored.getState()) || !ReceiveTimeLimitService
                .getUserIdByInstanceId(receiveTimeLimit.getInstanceId()).contains(userOnlineInfo.getUserId()))
            throw new SystemMessageException("common.no_auth", "no auth");

        if (receiveTimeLimit.getDeadLine() == null)
        {
            throw new NoErrorException("办结时限不能为空");
        }

        if (receiveTimeLimit.getWarnTime() == null)
        {
            throw new NoErrorException("提醒时限不能为空");
        }

        // before is strict, so a deadline equal to the reminder time passes, while a deadline of
        // 9:00 with a reminder at 10:00 is rejected.
        if (receiveTimeLimit.getDeadLine().before(receiveTimeLimit.getWarnTime()))
        {
            throw new NoErrorException("办结时限不能在提醒时限时间之前");
        }

        // The state is set only after all checks pass, so a rejected save leaves the submitted
        // state off the record.
        receiveTimeLimit.setState(state);

        if (receiveTimeLimit.getInstanceId() != null)
        {
            OdFlowInstance odFlowInstance = dao.getOdFlowInstance(receiveTimeLimit.getInstanceId());
            if (odFlowInstance != null)
            {
                odFlowInstance.setDeadline(receiveTimeLimit.getDeadLine());
                dao.save(odFlowInstance);

                if (odFlowInstance.getReceiveId() != null)
                {
                    ReceiveBase receiveBase = dao.getReceiveBase(odFlowInstance.getReceiveId());
                    if (receiveBase == null)
                    {
                        // If no base is found by receive id, it falls back to the document id plus
                        // the department id.
                        receiveBase = dao.getReceiveBase(odFlowInstance.getDocumentId(), odFlowInstance.getDeptId());
                    }
                    if (receiveBase != null)
                    {
                        receiveBase.setDeadline(receiveTimeLimit.getDeadLine());
                        dao.save(receiveBase);
                    }
                }
            }
        }

        // The record itself is saved only after the flow instance and receive base carry the new
        // deadline.
        dao.save(receiveTimeLimit);
        ReceiveTimeLimitService.updateReceiveTimeLimit(receiveTimeLimit);
    }

    public ReceiveTimeLimit getReceiveTimeLimit()
    {
        return receiveTimeLimit;
    }

    public void setReceiveTimeLimit(ReceiveTimeLimit receiveTimeLimit)
    {
        this.receiveTimeLimit = receiveTimeLimit;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public boolean getModify()
    {
        return modify;
    }

    public void setModify(boolean modify)
    {
        this.modify = modify;
    }

    public boolean getReadOnly()
    {
        // A final record always reports read-only, even after setReadOnly(false), because this
        // check runs on every read.
        if (receiveTimeLimit != null && TimeLimitState.FINAL.equals(receiveTimeLimit.getState()))
        {
            readOnly = true;
        }
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
}
