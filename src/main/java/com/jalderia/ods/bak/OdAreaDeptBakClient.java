package com.jalderia.ods.bak;

import net.cyan.nest.restful.Call;
import net.cyan.nest.restful.Fail;
import net.cyan.nest.restful.HttpMethod;
import net.cyan.nest.restful.Param;
import net.cyan.nest.restful.Return;

/**
 * 辖区信息bak的客户接口
 */
@Fail(code = "code", message = "msg")
@Return("data")
public abstract class OdAreaDeptBakClient
{
    /**
     * 创建辖区bak
     *
     * @param loginId 登录账号
     */
    @Call(path = "/v1/od/bak/createAreaBak", method = HttpMethod.GET)
    public abstract void createAreaBak(@Param("$loginId$") String loginId) throws Exception;
}
