/*
 * Describes a file found by a FileFetcher: its change time, an id that keys upload records, and
 * its content.
 */
package com.jalderia.platform.commons.uploadfile;

import java.util.Date;

import net.cyan.commons.util.InputFile;

public interface FetchedFile
{
    public Date getLastTime() throws Exception;

    public String getFileId() throws Exception;

    public InputFile getFile() throws Exception;
}
