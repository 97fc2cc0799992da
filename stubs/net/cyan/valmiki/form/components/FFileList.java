// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.valmiki.form.FormComponent;

/**
 * A file list (attachments) component.
 */
public class FFileList extends FormComponent
{
}
