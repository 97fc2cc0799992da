package com.jalderia.platform.atuh;

import com.jalderia.platform.atuh.jwt.JwtApiTokenGenerator;

import net.cyan.nest.annotation.ImplementedBy;

/**
 * 认证Token生成器
 */
@ImplementedBy(JwtApiTokenGenerator.class)
public interface AuthTokenGenerator
{
    /**
     * 创建指定的认证的Token
     *
     * @param authorization  待认证的信息
     * @return               表示认证信息
     * @throws Exception     异常
     */
    AuthToken generateToken(Object authorization) throws Exception;

    /**
     * 从外部Token解析
     *
     * @param token       外部Token
     * @return            AuthToken
     * @throws Exception  异常
     */
    AuthToken parse(String token) throws Exception;
}
