// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.FormComponent;

/**
 * A parallel text (countersigned opinions) component.
 */
public class FParallelText extends FormComponent
{
}
