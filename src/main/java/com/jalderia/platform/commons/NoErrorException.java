/*
 * Expected business error whose single message string serves as both display key and internal
 * message. As a result, getMessage yields the formatted text meant for the user.
 */
package com.jalderia.platform.commons;

import java.util.Map;

/**
 * 业务上预期的异常，不是系统错误：不记录错误日志，消息直接显示给用户。
 * 消息可以是消息key，也可以是直接显示的文本
 */
public class NoErrorException extends SystemMessageException
{
    private static final long serialVersionUID = 4622839475542731063L;

    public NoErrorException(String message)
    {
        super(message, message);
    }

    public NoErrorException(String message, Map<?, ?> args)
    {
        super(message, message, args);
    }

    /**
     * Take new NoErrorException("{0}不存在", "部门") where the key has no resource entry. getMessage
     * gives 部门不存在, while getOriginalMessage keeps {0}不存在.
     */
    public NoErrorException(String message, Object... args)
    {
        super(message, message, args);
    }

    /**
     * 构造时传入的消息key或文本，未经格式化
     */
    public String getOriginalMessage()
    {
        return getDisplayKey();
    }

    /**
     * 返回显示消息，使捕获者直接得到给用户看的文本
     */
    @Override
    public String getMessage()
    {
        return getDisplayMessage();
    }
}
