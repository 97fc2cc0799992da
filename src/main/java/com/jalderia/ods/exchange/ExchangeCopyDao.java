package com.jalderia.ods.exchange;

import net.cyan.thunwind.annotation.GetByField;

/**
 * 分发相关
 *
 */
public abstract class ExchangeCopyDao extends ExchangeDao
{
    /**
     * 根据stepId获取分发
     *
     * @param stepId 步骤Id
     * @return 分发
     * @throws Exception 查询异常
     */
    @GetByField("stepId")
    public abstract Copy getCopyByStepId(Long stepId) throws Exception;
}
