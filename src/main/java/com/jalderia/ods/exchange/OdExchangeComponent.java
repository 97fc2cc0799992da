package com.jalderia.ods.exchange;

import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.organ.UserInfo;

/**
 * Hooks consulted around exchange operations; every default is a no-op or returns true, so an
 * implementation overrides only the checks it needs. Void hooks veto by throwing, which stops the
 * operation.
 */
public interface OdExchangeComponent
{
    /**
     * 接收的时候判断是否可以接收
     * @param receiveBase 收文
     * @param userId 操作人员ID
     * @throws Exception 如果抛出异常，则接受不能继续执行
     */
    default void accept(ReceiveBase receiveBase, Integer userId) throws Exception{}

    /**
     * 撤销接收的时候判断是否可以撤销
     * @param receiveBase 收文
     * @param userId 操作人员ID
     * @throws Exception 如果抛出异常，则撤销接受不能继续执行
     */
    default void cancelReceive(ReceiveBase receiveBase, Integer userId) throws Exception { }

    /**
     * 判断是否可以撤回
     * @param send 发文
     * @param userInfo 操作人员信息
     * @return 是否可以撤回，true表示可以撤回
     * @throws Exception 异常
     */
    default boolean canWithdraw(Send send, UserInfo userInfo) throws Exception
    {
        // Default allows withdrawal; only canWithdraw vetoes by returning false rather than by
        // throwing.
        return true;
    }

    /**
     * 撤回的时候判断是否可以撤回
     * @param receiveBase 收文
     * @param userId 操作人员ID
     * @throws Exception 如果抛出异常，则撤回不能继续执行
     */
    default void withdraw(ReceiveBase receiveBase, Integer userId) throws Exception { }

    /**
     * 退文的时候判断是否可以退
     * @param back 退文
     * @throws Exception 如果抛出异常，则退文不能继续执行
     */
    default void back(Back back) throws Exception{}


    /**
     * 撤销发送的时候判断是否可以撤销
     * @param send 发文稿纸
     * @param sendFlowInstance 发文流程实例
     * @param userId 操作人员ID
     * @throws Exception 如果抛出异常，则撤销发送不能继续执行
     */
    default void cancelSend(Send send, SendFlowInstance sendFlowInstance, Integer userId) throws Exception { }

    //检查一下是不是已签收和已转办
    default void checkBack(ReceiveBase receiveBase) throws Exception{}

    /**
     * 转办的时候判断是否允许转办
     * @param receiveBase 收文
     * @param send 发文稿纸
     * @param userId 操作人员ID
     * @throws Exception 如果抛出异常，则转办不能继续执行
     */
    default void turn(ReceiveBase receiveBase, Send send, Integer userId) throws Exception{}

    //检查一下是不是已签收
    default void checkTurn(ReceiveBase receiveBase) throws Exception{}
}
