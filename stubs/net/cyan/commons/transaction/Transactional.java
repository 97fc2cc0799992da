// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.transaction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runs the method (or every method of the class) in a transaction of the given mode.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Transactional
{
    TransactionMode mode() default TransactionMode.required;
}
