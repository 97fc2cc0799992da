/*
 * Holds the system message identifiers as dotted string keys, such as common.login_expire, rather
 * than display text. LoginExpireException passes LOGIN_EXPIRE to its superclass.
 */
package com.jalderia.platform.commons;

/**
 * 系统消息
 *
 */
public final class Messages
{
    /**
     * 未知错误
     */
    public static final String UNKNOWN_ERROR="common.unknown_error";

    /**
     * 操作错误
     */
    public static final String OPERATION_ERROR="common.operation_error";

    /**
     * 登录过期
     */
    public static final String LOGIN_EXPIRE="common.login_expire";

    /**
     * 无权对此部门的内容进行操作
     */
    public static final String NO_AUTH_DEPT="common.no_auth_dept";

    /**
     * 无权操作
     */
    public static final String NO_AUTH="common.no_auth";

    /**
     * 无权操作该记录
     */
    public static final String NO_AUTH_RECORD="common.no_auth_record";

    /**
     * 存在相同记录
     */
    public static final String RECORD_EXISTS = "common.record_exists";

    /**
     * The private constructor stops anyone from creating instances of this constants holder.
     */
    private Messages(){}
}
