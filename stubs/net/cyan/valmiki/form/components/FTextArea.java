// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.FormComponent;

/**
 * A multi-line text component.
 */
public class FTextArea extends FormComponent
{
}
