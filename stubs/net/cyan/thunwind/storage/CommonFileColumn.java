// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.storage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field whose content is kept in a file of the common file storage; the file path, built
 * from the path pattern, is kept in the column named by pathColumn.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CommonFileColumn
{
    String pathColumn() default "";

    String path() default "";

    String target() default "";

    boolean clear() default false;
}
