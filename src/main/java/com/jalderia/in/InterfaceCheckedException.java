/*
 * A SystemMessageException that also carries a string error code. Each constructor forwards the
 * message, cause and arguments to the matching superclass constructor, adding a fixed second
 * argument, and then stores the code.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.SystemMessageException;

import java.util.Map;

public class InterfaceCheckedException extends SystemMessageException
{
    private static final long serialVersionUID = 2900268966197611322L;

    private String code;

    public InterfaceCheckedException(String code, String message)
    {
        super(message, "");

        this.code = code;
    }

    public InterfaceCheckedException(String code, String message, Throwable cause)
    {
        super(message, "", cause);

        this.code = code;
    }

    public InterfaceCheckedException(String code, String message, Map<?, ?> args)
    {
        super(message, "", args);

        this.code = code;
    }

    public InterfaceCheckedException(String code, String message, Throwable cause, Map<?, ?> args)
    {
        super(message, "", cause, args);

        this.code = code;
    }

    /**
     * A Map argument selects the Map overload above rather than this varargs one.
     */
    public InterfaceCheckedException(String code, String message, Object... args)
    {
        super(message, "", args);

        this.code = code;
    }

    public InterfaceCheckedException(String code, String message, Throwable cause, Object... args)
    {
        super(message, "", cause, args);

        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Returns the display message instead of the raw one, so anything reading getMessage gets the
     * display text.
     */
    public String getMessage()
    {
        return getDisplayMessage();
    }

}
