/*
 * Shared error codes, used by ApiException through inheritance and by ApiPageInterceptor when it
 * builds error responses. 1xxx covers authorization and tokens, 2001 data validation, 3xxx users,
 * passwords and verification codes, and 5xxx generic failures. The interceptor uses 5000 for
 * exceptions it does not recognise and 5001 for message exceptions that carry no code of their
 * own.
 */
package com.jalderia.webapi;

public interface ApiErrorCode
{
    /**
     * 未处理错误
     */
    int UNKOWN_ERROR = 5000;

    /**
     * 其他错误
     */
    int OTHER_ERROR = 5001;

    /**
     * 当请求的接口需要授权时，如果没有进行用户验证，那么返回此错误信息
     */
    int NO_AUTHORIZATION = 1001;

    /**
     * 验证token无效
     */
    int TOKEN_ERROR = 1002;

    /**
     * token超过有效期
     */
    int TOKEN_TIMEOUT = 1003;

    /**
     * token签名验证错误
     */
    int TOKEN_SIGNATURE_ERROR = 1004;

    /**
     * 主要用于数据校验的错误
     */
    int DATA_INVALID = 2001;

    /**
     * 无用户
     */
    int NO_USER = 3001;

    /**
     * 无效的用户状态
     */
    int USER_STATE_ILLEGAL = 3002;

    /**
     * 用户无部门
     */
    int USER_NO_DEPT = 3003;

    /**
     * 密码错误
     */
    int PASSWORD_ERROR = 3011;

    /**
     * 验证码已经超时
     */
    int CAPTCHA_TIMEOUT = 3012;

    /**
     * 验证码错误
     */
    int CAPTCHA_ERROR = 3013;

    /**
     * 短信验证码已经超时
     */
    int SMS_TIMEOUT = 3021;

    /**
     * 手机号码错误
     */
    int ERROR_PHONE = 3022;

    /**
     * 短信验证码错误
     */
    int SMS_ERROR = 3023;
}
