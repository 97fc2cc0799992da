package com.jalderia.platform.consignation;

/**
 * 委托的状态
 *
 */
public enum ConsignationState
{
    //未接收
    noAccepted,
    //接受，可以使用
    available,
    //暂停使用
    stopped,
    //拒绝
    rejected,
    //结束
    end,
    /**
     * Has no comment of its own, unlike the other states; its meaning follows from where it is
     * set.
     */
    notStarted
}
