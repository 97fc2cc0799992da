// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate;

/**
 * A property value that failed validation, with the tip (message) that explains why.
 */
public class ValidateException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String property;

    private final Object value;

    private final Object tip;

    public ValidateException(String property, Object value, Object tip)
    {
        super(property + ": " + tip);
        this.property = property;
        this.value = value;
        this.tip = tip;
    }

    public String getProperty()
    {
        return property;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * The explanation: a message key or text, possibly with ${property} placeholders.
     */
    public Object getTip()
    {
        return tip;
    }
}
