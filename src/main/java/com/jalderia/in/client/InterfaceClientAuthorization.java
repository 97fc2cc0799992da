package com.jalderia.in.client;

import java.util.Map;

/**
 * 接口服务的授权方式
 *
 */
public interface InterfaceClientAuthorization
{
    /**
     * 获得这种授权方式所需的http头
     *
     * @param client InterfaceClient
     * @return http头
     */
    Map<String, String> getAuthorizationHeaders(InterfaceClientBase client) throws Exception;
}
