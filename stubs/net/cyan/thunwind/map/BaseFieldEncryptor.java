// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.map;

import java.security.Key;

/**
 * Base of the field encryptors that encrypt with a key the subclass provides.
 */
public abstract class BaseFieldEncryptor implements FieldEncryptor
{
    /**
     * The key the column values are encrypted with.
     */
    public abstract Key getKey() throws Exception;
}
