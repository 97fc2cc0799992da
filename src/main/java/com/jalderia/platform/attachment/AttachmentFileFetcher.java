/*
 * Turns a URL of the form /attachment/<encoded id>/<number> into a stored attachment, ignoring any
 * file extension. It looks the attachment up through the injected DAO and wraps it as a
 * FetchedFile that gives its upload time, an id string and its content. A URL that does not match
 * this shape, does not decode, or names no attachment gives null.
 */
package com.jalderia.platform.attachment;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.commons.uploadfile.FetchedFile;
import com.jalderia.platform.commons.uploadfile.FileFetcher;

import java.util.Date;

import net.cyan.commons.util.InputFile;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

@Bean
public class AttachmentFileFetcher implements FileFetcher
{
    @Inject
    private AttachmentDao dao;

    public FetchedFile getFile(String url) throws Exception
    {
        // Cuts at the first dot anywhere in the URL, so /attachment/ab/2.pdf becomes
        // /attachment/ab/2; a dot at position 0 is left alone.
        int index = url.indexOf('.');
        if(index > 0)
            url = url.substring(0, index);

        if(url.startsWith("/attachment/"))
        {
            String s = url.substring("/attachment/".length());
            String[] ss = s.split("/");
            // Exactly two segments are required, so /attachment/ab/2/x or /attachment/ab both fall
            // through to null.
            if (ss.length == 2)
            {
                Long attachmentId = null;
                Integer attachmentNo = null;

                // A failure to decode the id or parse the number is swallowed and leaves one or
                // both values null, so the request ends in a null result instead of an error.
                try
                {
                    attachmentId = OfficeDocument.decodeId(ss[0]);
                    attachmentNo = Integer.valueOf(ss[1]);
                }
                catch (Throwable e)
                {
                    //ignore
                }

                if (attachmentId != null && attachmentNo != null)
                {
                    Attachment attachment = dao.getAttachment(attachmentId, attachmentNo);
                    if(attachment != null)
                    {
                        return new FetchedFile()
                        {
                            public Date getLastTime()
                            {
                                return attachment.getUploadTime();
                            }

                            public String getFileId()
                            {
                                // This id is built from the decoded numeric attachment id, not
                                // from the encoded segment in the request URL.
                                return "/attachment/" + attachment.getAttachmentId() + "/" + attachment.getAttachmentNo();
                            }

                            public InputFile getFile() throws Exception
                            {
                                return attachment.getInputFile();
                            }
                        };
                    }
                }
            }
        }

        return null;
    }
}
