// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.components;

import net.cyan.commons.util.InputFile;
import net.cyan.valmiki.form.ComponentData;

/**
 * Data of a file list component: the id of its stored file list and files waiting to be uploaded.
 */
public class FileListData extends ComponentData
{
    private String fileListId;

    private InputFile[] uploads;

    public String getFileListId()
    {
        return fileListId;
    }

    public void setFileListId(String fileListId)
    {
        this.fileListId = fileListId;
    }

    public InputFile[] getUploads()
    {
        return uploads;
    }

    public void setUploads(InputFile[] uploads)
    {
        this.uploads = uploads;
    }
}
