// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components.list;

import java.util.List;

import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.components.FListComponent;

/**
 * Supplies the options of list components.
 */
public interface OptionsProvider
{
    /**
     * True when this provider supplies the options of the component.
     */
    boolean accept(FListComponent component, FormContext context) throws Exception;

    List<?> getOptions(FListComponent component, FormContext context) throws Exception;

    /**
     * The text shown for a value.
     */
    String getText(Object value, FListComponent component, FormContext context) throws Exception;
}
