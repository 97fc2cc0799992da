// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components.table;

import net.cyan.valmiki.form.FormComponent;

/**
 * A table whose rows repeat; its data is the list of rows.
 */
public class FRepeatTable extends FormComponent
{
}
