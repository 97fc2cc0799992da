// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.exporters;

import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.crud.view.Column;

/**
 * Writes records to a file (xls and the like) through a list of columns.
 */
public class ExportUtils
{
    private ExportUtils()
    {
    }

    /**
     * Exports the records, one row each, with the given columns.
     *
     * @param format file format, for example "xls"
     */
    public static InputFile export(List<?> records, List<? extends Column> columns, ExportParameters parameters,
                                   String format) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
