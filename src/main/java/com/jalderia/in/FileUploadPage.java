/*
 * Handles POST requests to /interface/fileupload. It takes the current upload from
 * FileUploadService's static getUploadFile and hands it to the injected service, wrapped in an
 * InputFile with "temp" as the second argument. It then returns the stored path inside a
 * FileUploadResult.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.FileUploadService;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ContentType;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

@Service
public class FileUploadPage implements InterfacePage
{
    @Inject
    private FileUploadService service;

    @Service(url = "/interface/fileupload", method = HttpMethod.post)
    @ContentType("")
    public FileUploadResult upload() throws Exception
    {
        Inputable file = FileUploadService.getUploadFile();

        // Nothing is caught here, so any failure from the service propagates out of upload.
        String path = service.uploadFile(new InputFile(file, "temp"));

        return new FileUploadResult(path);
    }
}
