/*
 * Signals an expired login, carrying the LOGIN_EXPIRE message key.
 */
package com.jalderia.platform.commons;

/**
 * 登录过期的异常
 * 
 */
public class LoginExpireException extends NoErrorException
{
    private static final long serialVersionUID = -5261969637576992791L;

    public LoginExpireException()
    {
        super(Messages.LOGIN_EXPIRE);
    }
}
