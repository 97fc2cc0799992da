// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.FormComponent;

/**
 * A label component.
 */
public class FLabel extends FormComponent
{
}
