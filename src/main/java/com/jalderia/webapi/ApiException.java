/*
 * Unchecked exception carrying an ApiErrorCode value, since the static helpers throw it without a
 * throws clause. Each helper throws with a fixed message key and never returns normally.
 */
package com.jalderia.webapi;

import com.jalderia.platform.commons.NoErrorException;

import java.util.Map;

/**
 * 这是Api接口在处理过程中产生的异常
 *
 */
public class ApiException extends NoErrorException implements ApiErrorCode
{
    private static final long serialVersionUID = 2257126495778304241L;

    /**
     * 错误代码
     */
    private int code;

    public ApiException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Map<?, ?> args)
    {
        super(message, args);
        this.code = code;
    }

    public ApiException(int code, String message, Object... args)
    {
        super(message, args);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Declared void but always throws, so callers use it as a statement to stop the request.
     */
    public static void noAuthorization()
    {
        throw new ApiException(NO_AUTHORIZATION, "webapi.no_authorization");
    }

    public static void tokenError()
    {
        throw new ApiException(TOKEN_ERROR, "webapi.token_error");
    }

    public static void tokenTimeout()
    {
        throw new ApiException(TOKEN_TIMEOUT, "webapi.token_timeout");
    }

    public static void tokenSignatureError()
    {
        throw new ApiException(TOKEN_SIGNATURE_ERROR, "webapi.token_signature_error");
    }
}
