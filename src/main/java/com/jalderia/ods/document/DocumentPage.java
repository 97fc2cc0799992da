/*
 * Serves one document addressed by an encoded id in the URL. Each entry point first runs load,
 * which decodes the id, fetches the document and stores it in the document field, or stops with a
 * user-facing error. down hands the body's address to the file fetcher, show reuses down and
 * converts office formats to HTML, and attachment fills a read-only list for its page template.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.attachment.PageAttachmentList;
import com.jalderia.platform.commons.NoErrorException;

import java.io.File;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.nest.annotation.Inject;

/**
 * 公文的正文和附件，url中用编码后的公文id定位公文：下载正文，把正文显示为网页，列出附件
 */
@Service
public class DocumentPage
{
    @Inject
    private OdDao dao;

    @Inject
    private OdFileFetcher fetcher;

    /**
     * Set by load, then read by show and through getDocument.
     */
    private OfficeDocument document;

    private PageAttachmentList attachments;

    public OfficeDocument getDocument()
    {
        return document;
    }

    public PageAttachmentList getAttachments()
    {
        return attachments;
    }

    private OfficeDocument load(String encodedId) throws Exception
    {
        Long documentId = OfficeDocument.decodeId(encodedId);
        // A null decoded id skips the lookup and ends in the same 公文不存在 error as an unknown id.
        document = documentId == null ? null : dao.getDocument(documentId);
        if (document == null)
            throw new NoErrorException("公文不存在");

        return document;
    }

    /**
     * The document's body, as the file fetcher finds it by this address.
     */
    @Service(url = "/ods/document/{$0}/text/down")
    public InputFile down(String encodedId) throws Exception
    {
        if (load(encodedId).getText() == null)
            throw new NoErrorException("公文没有正文");

        return fetcher.getFile("/ods/document/" + encodedId + "/text/down").getFile();
    }

    /**
     * The body shown in the browser: converted to HTML when it is an office document, else as it is (PDF, text).
     */
    @Service(url = "/ods/document/{$0}/html/show")
    public InputFile show(String encodedId) throws Exception
    {
        InputFile body = down(encodedId);
        // document was set by the down call just above; reordering these lines would read a stale
        // or null document.
        String type = document.getText().getType();
        DownloadFile file = OfficeUtils.canChangeToHtml(type) ? new DownloadFile(new File(
                SystemConfig.getInstance().getAppPath(), OfficeUtils.toHtml(body.getInputStream(), type)),
                document.getTitle() + ".html") : new DownloadFile(body.getInputable(), body.getName());
        // Marked as not an attachment so the browser shows it inline.
        file.setAttachment(false);

        return file;
    }

    /**
     * The list of the document's attachments, each opened by its own address.
     */
    @Service(url = "/ods/document/{$0}/attachment")
    public String attachment(String encodedId) throws Exception
    {
        attachments = new PageAttachmentList();
        attachments.setEditable(false);
        attachments.setAttachmentId(load(encodedId).getAttachmentId());

        return "/ods/document/attachments.ptl";
    }
}
