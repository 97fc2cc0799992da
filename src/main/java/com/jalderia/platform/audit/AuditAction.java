package com.jalderia.platform.audit;

/**
 * 表示审批的状态
 */
public enum AuditAction
{

    //待审批
    wait,
    //同意
    agree,
    //拒绝
    refuse,
    //取消申请
    cancel,
    //执行失败
    fail
}
