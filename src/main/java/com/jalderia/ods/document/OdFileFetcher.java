/*
 * Maps download URLs of the form /ods/document/{id}/text/down to the body of that document's text.
 * getFile drops everything from the first dot, checks the prefix and suffix, and requires the
 * middle to be a single path segment. It decodes that segment with OfficeDocument.decodeId and
 * loads the document. A mismatch, a decode failure or a missing document gives null. The returned
 * FetchedFile reads the text from the loaded document on each call.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.commons.uploadfile.FetchedFile;
import com.jalderia.platform.commons.uploadfile.FileFetcher;

import java.io.InputStream;
import java.util.Date;

import net.cyan.commons.util.InputFile;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 文件获取器，根据正文下载地址获取公文正文
 *
 */
@Bean
public class OdFileFetcher implements FileFetcher
{
    @Inject
    private OdDao dao;

    public FetchedFile getFile(String url) throws Exception
    {
        String path = url;

        // Example: "/ods/document/abc/text/down.doc" becomes "/ods/document/abc/text/down". A dot
        // at index 0 is kept, and a dot inside the id cuts off the suffix, so the next check
        // fails.
        int index = path.indexOf('.');
        if(index > 0)
            path = path.substring(0, index);

        if(path.startsWith("/ods/document/") && path.endsWith("/text/down"))
        {
            // For "/ods/document/abc/text/down" this takes the part between prefix and suffix,
            // "abc".
            String id = path.substring("/ods/document/".length(),
                    path.length() - "/text/down".length());

            // A slash here means more than one path segment, which is rejected.
            if(id.indexOf('/') < 0)
            {
                Long documentId = null;

                // Any decode error is swallowed and leaves documentId null, so the method returns
                // null.
                try
                {
                    documentId = OfficeDocument.decodeId(id);
                }
                catch(Throwable ex)
                {
                }

                if(documentId != null)
                {
                    final OfficeDocument document = dao.getDocument(documentId);
                    if (document != null)
                    {
                        return new FetchedFile()
                        {
                            public Date getLastTime()
                            {
                                // Gives null when the document has no text.
                                DocumentText text = document.getText();
                                if (text != null)
                                    return text.getLastTime();

                                return null;
                            }

                            public String getFileId()
                            {
                                // The file id is built from the loaded document's id, not from the
                                // encoded form in the URL.
                                return "/ods/document/text/" + document.getDocumentId();
                            }

                            public InputFile getFile() throws Exception
                            {
                                DocumentText text = document.getText();
                                // The body comes from the dao; a null stream gives null. The name
                                // is the title plus the text type as extension.
                                InputStream in = dao.getDocumentTextBody(text);
                                if (in != null)
                                    return new InputFile(in, document.getTitle() + "." + text.getType());

                                return null;
                            }
                        };
                    }
                }
            }
        }

        return null;
    }
}
