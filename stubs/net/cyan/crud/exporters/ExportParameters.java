// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.exporters;

/**
 * Settings of one export: the file name and the model the column expressions are evaluated with.
 */
public class ExportParameters
{
    private String fileName;

    private Object model;

    public ExportParameters(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public Object getModel()
    {
        return model;
    }

    public void setModel(Object model)
    {
        this.model = model;
    }
}
