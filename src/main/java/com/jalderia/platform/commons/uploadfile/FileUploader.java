/*
 * Sends a file to storage and returns its new fileId and optional expiry.
 */
package com.jalderia.platform.commons.uploadfile;

import net.cyan.commons.util.InputFile;

public interface FileUploader
{
    public UploadResult upload(InputFile file) throws Exception;
}
