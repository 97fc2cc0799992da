/*
 * HTTP endpoints that link the platform upload-file store with the remote seal service. uploadFile
 * pushes a file fetched by url to the service and records the returned id, stamped 30 minutes
 * ahead; verify reuses that id. save pulls a signed file back by id and hands it to the
 * upload-file service for the given url and field; updateFileId records a new id with a fresh
 * stamp.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.platform.commons.uploadfile.UploadFileService;
import com.jalderia.platform.commons.uploadfile.UploadResult;

import java.io.FileNotFoundException;
import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Accept;
import net.cyan.arachne.annotation.EmptyResult;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class SealPage
{
    @Inject
    private UploadFileService uploadFileService;

    @Inject
    private SealApi api;

    @Service(url="/digitalgd/seal/upload")
    @ObjectResult
    public String uploadFile(String url, String format) throws Exception
    {
        // The name is aa. plus the format, e.g. pdf gives aa.pdf; the lambda performs the remote
        // upload.
        return uploadFileService.uploadFile(url, "aa." + format, "digitalgd_seal",
                file -> new UploadResult(api.upload(file), DateUtils.addMinute(new Date(), 30)));
    }

    @Service(url="/digitalgd/seal/verify")
    @ObjectResult
    public VerifyInfo verify(String url, String format) throws Exception
    {
        String fileId = uploadFile(url, format);

        return api.verify(fileId);
    }

    @Service(url = "/digitalgd/seal/save",method = HttpMethod.post)
    @EmptyResult
    @Accept("*")
    public void save(String url, String fileId, String fieldName) throws Exception
    {
        InputFile file;
        // The label lets the fallback break out of the catch and skip the rethrow, so file is
        // assigned on each path that reaches the code below.
        load:
        try
        {
            file = api.downFile(fileId);
        }
        catch (Exception e)
        {
            Throwable ex = e;
            do
            {
                if (ex instanceof FileNotFoundException)
                {
                    file = api.download(fileId);
                    break load;
                }

                ex = ex.getCause();

            } while (ex != null);

            throw e;
        }

        // An unnamed download takes the last path segment, e.g. a/b/c.pdf becomes c.pdf; an id
        // with no slash is used whole.
        if (StringUtils.isEmpty(file.getName()))
        {
            int index = fileId.lastIndexOf('/');

            if (index >= 0)
                fileId = fileId.substring(index + 1);

            file.setName(fileId);
        }

        uploadFileService.save(url, file, fieldName);
    }

    @Service(url = "/digitalgd/seal/update",method = HttpMethod.post)
    @EmptyResult
    @Accept("*")
    public void updateFileId(String url, String fileId) throws Exception
    {
        uploadFileService.updateUploadFile(url, "digitalgd_seal", fileId,
                DateUtils.addMinute(new Date(), 30));
    }
}
