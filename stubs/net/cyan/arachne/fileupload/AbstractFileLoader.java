// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.fileupload;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.commons.util.InputFile;

/**
 * Base of the file loaders: keeps the files it has read by field name.
 */
public abstract class AbstractFileLoader implements FileLoader
{
    protected final Map<String, InputFile> files = new LinkedHashMap<>();

    /**
     * Keeps a file read from the request under its field name.
     */
    protected void putFile(String fieldName, InputFile file)
    {
        files.put(fieldName, file);
    }
}
