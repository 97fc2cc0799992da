/*
 * Processes pending automatic step submissions: autoSend loads due records through the DAO, and
 * accept opens each record's step in a FlowPage built by the subclass, runs it under a resolved
 * user and sends it on. Subclasses supply createFlowPage and may return their own record type from
 * getAutoSendClass. The job's userId and userName are fallbacks for records that carry no user of
 * their own.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.UserInfo;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 自动提交流程
 *
 */
public abstract class FlowStepAutoJob implements Runnable
{
    /**
     * Static, so all jobs share it; a DAO is fetched from it once per autoSend run.
     */
    @Inject
    private static Provider<FlowStepAutoSendDao> daoProvider;

    /**
     * 执行自动提交时的用户id
     */
    private Integer userId;

    /**
     * 执行自动提交时的用户名
     */
    private String userName;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * 自动提交子类对应的关联表类型
     *
     * @return 自动提交子类的类型
     */
    protected Class<? extends FlowStepAutoSend> getAutoSendClass()
    {
        return FlowStepAutoSend.class;
    }

    /**
     * 创建流程对应的FlowPage对象
     *
     * @param flowTag 流程标识
     * @return FlowPage对象
     * @throws Exception 创建过程中可能的异常
     */
    protected abstract FlowPage createFlowPage(String flowTag) throws Exception;

    public void run()
    {
        // Catches Throwable so a failed run is logged instead of escaping to the caller.
        try
        {
            autoSend();
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }

    public void autoSend() throws Exception
    {
        // Every pending record is handed to accept in turn. An exception from one record is logged
        // and the loop goes on with the next record.
        FlowStepAutoSendDao dao = daoProvider.get();

        List<FlowStepAutoSend> autoSends = dao.getAutoSends(getAutoSendClass());
        for (FlowStepAutoSend autoSend : autoSends)
        {
            try
            {
                accept(autoSend, dao);
            }
            catch (Exception ex)
            {
                Tools.log(ex);
            }
        }
    }

    public boolean accept(FlowStepAutoSend autoSend, FlowStepAutoSendDao dao) throws Exception
    {
        Long stepId = autoSend.getStepId();
        String flowTag = autoSend.getFlowTag();

        FlowPage flowPage = createFlowPage(flowTag);
        // With no page the record is not updated, so it stays pending and can be picked up by a
        // later run within the query window.
        if (flowPage == null)
            return false;

        flowPage.setStepId(stepId);

        Integer userId = autoSend.getUserId();
        String userName = autoSend.getUserName();

        // An empty record user name counts as missing, so it can be replaced by the job's name
        // below.
        if (userName != null && userName.length() == 0)
            userName = null;

        // With no record userId, the job's userId is used, plus its userName if that is non-empty;
        // failing that, userId becomes 1 and the job's userName fills a missing name. Example:
        // record (null, "") and job (5, "admin") give (5, "admin"); record (null, "clerk") and job
        // (null, "sys") give (1, "clerk").
        if (userId == null)
        {
            if (this.userId != null)
            {
                userId = this.userId;

                if (!StringUtils.isEmpty(this.userName))
                    userName = this.userName;
            }

            if (userId == null)
            {
                userId = 1;
                if (userName == null)
                    userName = this.userName;
            }
        }

        UserInfo userInfo = new UserInfo(userId, userName, 1);

        BusinessContext businessContext = new BusinessContext();
        businessContext.setUser(userInfo);

        flowPage.initBusinessContext(businessContext);

        int state = flowPage.getState();

        // At state 0 the page's accept() runs first; if it returns false the record stays pending,
        // otherwise the state is read again.
        if (state == 0)
        {
            if (!flowPage.accept())
                return false;

            state = flowPage.getState();
        }

        if (state == 2 || state == 15 || state == 17)
        {
            flowPage.sendToAllNextNodes();

            autoSend.setSent(true);
            autoSend.setExecTime(new Date());

            dao.update(autoSend);
            return true;
        }
        else
        {
            // Any other state still marks the record sent, but without execTime, so the DAO query
            // never selects it again.
            autoSend.setSent(true);
            dao.update(autoSend);
            return false;
        }
    }
}
