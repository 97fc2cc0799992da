package com.jalderia.platform.audit;

/**
 * 审核的方式
 *
 */
public enum AuditType
{
    /**
     * 审核同意后自动执行提交的方法
     */
    auto,

    /**
     * 审核同意后由审核人手工处理
     */
    manual
}
