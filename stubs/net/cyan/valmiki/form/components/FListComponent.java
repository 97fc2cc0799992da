// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.FormComponent;

/**
 * A component whose value is picked from a list of options.
 */
public class FListComponent extends FormComponent
{
}
