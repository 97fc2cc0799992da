/*
 * A NoErrorException subtype, so callers can tell a wrong name or password apart from other login
 * refusals.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.NoErrorException;

/**
 * 登录密码错误，消息为显示给用户的消息key
 */
public class PasswordErrorException extends NoErrorException
{
    private static final long serialVersionUID = 3265810927461937112L;

    public PasswordErrorException(String message)
    {
        super(message);
    }
}
