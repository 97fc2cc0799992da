/*
 * A NoErrorException that carries a string error code alongside the message and optional
 * arguments. The injection factories catch NoErrorException, so an InterfaceException raised
 * during their check makes them inject null instead of failing.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.NoErrorException;

import java.util.Map;

public class InterfaceException extends NoErrorException
{
    private static final long serialVersionUID = 2257126495778304241L;

    private String code;

    public InterfaceException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public InterfaceException(String code, String message, Map<?, ?> args)
    {
        super(message, args);
        this.code = code;
    }

    public InterfaceException(String code, String message, Object... args)
    {
        super(message, args);
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
