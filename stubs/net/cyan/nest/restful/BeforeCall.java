// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names a method of the client object that runs before each remote call.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BeforeCall
{
    /**
     * Name of the no-argument method to run.
     */
    String value();
}
