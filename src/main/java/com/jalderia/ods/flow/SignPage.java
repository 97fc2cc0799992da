package com.jalderia.ods.flow;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 签署相关的页面服务
 */
@Service
public class SignPage
{
    @Inject
    private OdSignService service;

    /**
     * 初始化签署
     *
     * @param instanceId 流程实例id
     * @return 始终返回null
     * @throws Exception 发生异常
     */
    @Service(url = "/ods/initSign")
    public String initSign(Long instanceId) throws Exception
    {
        // Response body is always null; the service call does the work.
        service.initSign(instanceId);
        return null;
    }
}
