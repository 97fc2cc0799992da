/*
 * Describes a token that carries authentication data: it issues or refreshes a token string valid
 * until an expiry, exposes the carried authorization object and name, and checks its own validity.
 */
package com.jalderia.platform.atuh;

import java.util.Date;

/**
 * 代表认证的Token信息
 *
 * Token需要携带关键的认证信息
 */
public interface AuthToken
{
    /**
     * expired为有效时长，单位为秒
     */
    default String getToken(int expired) throws Exception
    {
        // Converts seconds to an absolute Date; the 1000L literal makes the product long, so 3600
        // gives now plus 3,600,000 ms without int overflow.
        return getToken(new Date(System.currentTimeMillis() + expired * 1000L));
    }

    /**
     * expired为有效时长，单位为秒
     */
    default String refreshToken(int expired) throws Exception
    {
        return refreshToken(new Date(System.currentTimeMillis() + expired * 1000L));
    }

    String getToken(Date expired) throws Exception;

    String refreshToken(Date expired) throws Exception;

    Object getAuthorization() throws Exception;

    String getName() throws Exception;

    /**
     * 验证Token是否有效
     */
    void verfy() throws Exception;
}
