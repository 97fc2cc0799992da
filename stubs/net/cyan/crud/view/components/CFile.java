// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A file upload input bound to a field.
 */
public class CFile extends CData
{
    private String fileType;

    public CFile(String field)
    {
        super(field);
    }

    public String getFileType()
    {
        return fileType;
    }

    /**
     * The accepted file extensions, separated by spaces (for example "json txt").
     */
    public CFile setFileType(String fileType)
    {
        this.fileType = fileType;
        return this;
    }
}
