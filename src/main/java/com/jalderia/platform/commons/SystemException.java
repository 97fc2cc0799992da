/*
 * Checked exception for internal faults that carries only a message; unlike
 * SystemMessageException, it has no display key.
 */
package com.jalderia.platform.commons;

/**
 * 系统内部错误，如配置缺失、参数不合法等，不是给用户看的业务消息
 */
public class SystemException extends Exception
{
    private static final long serialVersionUID = -6950128409813627716L;

    public SystemException(String message)
    {
        super(message);
    }
}
