// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Validates beans and request values against their validation rules, and reads validation errors.
 */
public class PageValidator
{
    /**
     * Validates the bean; throws a validation exception when a value breaks a rule.
     */
    public void validate(Object bean, String prefix, Object page) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Tells whether the exception reports a failed validation.
     */
    public boolean isValidateException(Throwable ex)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the message of a validation exception.
     */
    public String getMessage(Throwable ex)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the property whose value failed a validation.
     */
    public String getProperty(Throwable ex)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
