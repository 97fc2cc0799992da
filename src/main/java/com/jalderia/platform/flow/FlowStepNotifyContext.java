package com.jalderia.platform.flow;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

/**
 * 催办规则的上下文对象
 *
 */
public interface FlowStepNotifyContext
{
    /**
     * 获取在线用户信息
     *
     * @return 在线用户信息
     */
    public UserOnlineInfo getUserOnlineInfo();

    /**
     * 获取催办分组Id
     *
     * @return 催办分组Id
     */
    public Long getGroupId();

    /**
     * 获取某个流程实例上发出过的催办
     *
     * @param date 从哪一天之后开始算， 如果为null, 则算所有时间之前的
     * @return 催办数量
     */
    public int getNotifyCount(Date date) throws Exception;

    /**
     * 获取当前用户在某个流程实例上发出过的催办
     *
     * @param date 从哪一天之后开始算， 如果为null, 则算所有时间之前的
     * @return 催办数量
     */
    public int getSelfNotifyCount(Date date) throws Exception;

    /**
     * 获取某个流程实例上的最后一条催办的时间
     *
     * @param date 从哪一天之后开始算， 如果为null, 则算所有时间之前的
     * @return 催办的时间
     * @throws Exception 查询可能发生的异常
     */
    public Date getLastNotifyTime(Date date) throws Exception;

    /**
     * 获取当前用户在某个流程实例上的最后一条催办的时间
     *
     * @param date 从哪一天之后开始算， 如果为null, 则算所有时间之前的
     * @return 催办的时间
     * @throws Exception 查询可能发生的异常
     */
    public Date getSelfLastNotifyTime(Date date) throws Exception;
}
