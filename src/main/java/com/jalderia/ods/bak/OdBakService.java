/*
 * Shared helpers that write one document's parts into an open zip: the body text and its other
 * format, the earliest draft, the attachments, and the printed form as a pdf. Every entry name is
 * built from the caller's title, which should have passed through createTitle. The createDirectory
 * and hasOther flags choose between a folder per document and flat names with suffixes. The file
 * store is fetched once and then reused, and subclasses share it along with the listener.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.DocumentTextBak;
import com.jalderia.ods.document.DocumentTextBakDao;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.export.OdDocumentMergeService;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;

import java.util.Collection;
import java.util.List;

import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.StringUtils;

/**
 * 公文备份的公共部分：把公文的正文、草稿、附件和处理笺写入zip
 */
public class OdBakService
{
    /**
     * 文件名中不能使用的字符
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|\r\n\t";

    /**
     * 文件名的最大长度
     */
    private static final int MAX_TITLE_LENGTH = 80;

    /**
     * Set through setListener and kept for subclasses to report to.
     */
    protected OdBakListener listener;

    protected CommonFileService commonFileService;

    public void setListener(OdBakListener listener)
    {
        this.listener = listener;
    }

    /**
     * 备份文件保存在名为odbak的公共文件目录中
     */
    public CommonFileService getCommonFileService() throws Exception
    {
        // Fetched on first use and cached for the life of this object.
        if (commonFileService == null)
            commonFileService = Tools.getCommonFileService("odbak");

        return commonFileService;
    }

    /**
     * 把公文标题转为可以作为zip中的文件名或目录名的文字，去掉不能用在文件名中的字符，过长的截断
     */
    protected String createTitle(String title)
    {
        // Null or empty titles become the placeholder name.
        if (StringUtils.isEmpty(title))
            return "无标题";

        StringBuilder builder = new StringBuilder(title.length());
        // Trims, then drops every character in INVALID_CHARS. For example, " a/b:c " becomes
        // "abc".
        for (char c : title.trim().toCharArray())
        {
            if (INVALID_CHARS.indexOf(c) < 0)
                builder.append(c);
        }

        String s = builder.toString().trim();
        // Cuts to the first 80 characters after the filtering, so a 100-character title keeps 80.
        if (s.length() > MAX_TITLE_LENGTH)
            s = s.substring(0, MAX_TITLE_LENGTH);

        // A title of only invalid characters, such as "///", filters to empty and falls back to
        // the placeholder.
        return s.isEmpty() ? "无标题" : s;
    }

    /**
     * 写入正文
     *
     * @param document        公文
     * @param zip             zip文件
     * @param title           公文在zip中的名称
     * @param createDirectory 是否已为此公文创建目录，是则写入目录中，否则直接以标题为文件名
     */
    protected void zipText(OfficeDocument document, CompressUtils.Compress zip, String title,
                           boolean createDirectory) throws Exception
    {
        DocumentText text = document.getText();
        // Writes nothing when there is no text record or its body is missing.
        if (text == null || text.getTextBody() == null)
            return;

        // For title "Report" with type ".pdf" this gives "Report/正文.pdf" in a folder, or
        // "Report.pdf" without one. A blank type gives the ".doc" extension.
        String name = createDirectory ? title + "/正文" : title;
        zip.addFile(name + "." + getExt(text.getType(), "doc"), text.getTextBody());

        // 正文的另一个格式（如pdf版）一起导出
        if (text.getOtherFile() != null && !StringUtils.isEmpty(text.getOtherFileName()))
        {
            // The second format's file name is cleaned too. It is joined as "title/name" in a
            // folder and "title_name" when flat.
            String otherName = createDirectory ? title + "/" + createTitle(text.getOtherFileName())
                    : title + "_" + createTitle(text.getOtherFileName());
            zip.addFile(otherName, text.getOtherFile());
        }
    }

    /**
     * 写入发文的草稿，即正文最早保存的版本
     *
     * @param instance  发文流程，为null时不导出
     * @param title     公文在zip中的名称
     * @param titleText 草稿的名称，为空时使用公文标题
     * @param zip       zip文件
     */
    protected void zipDraft(SendFlowInstance instance, String title, String titleText, CompressUtils.Compress zip)
            throws Exception
    {
        // Skips flows with no document or no saved text id.
        if (instance == null || instance.getDocument() == null || instance.getDocument().getTextId() == null)
            return;

        // Backups of the same text id, whose order the code below relies on.
        List<DocumentTextBak> baks = Tools.getBean(DocumentTextBakDao.class).getBaks(instance.getDocument().getTextId());
        if (baks == null || baks.isEmpty())
            return;

        // 按保存时间倒序排列，最后一个是最早的稿子
        DocumentTextBak draft = baks.get(baks.size() - 1);
        // An earliest version with no body is skipped; it is not replaced by a later version.
        if (draft.getTextBody() == null)
            return;

        String name = StringUtils.isEmpty(titleText) ? title : createTitle(titleText);
        // The draft always goes under "title/", whatever layout the other parts use. For example,
        // "Report/Notice_草稿.doc".
        zip.addFile(title + "/" + name + "_草稿." + getExt(draft.getType(), "doc"), draft.getTextBody());
    }

    /**
     * 写入附件
     *
     * @param document 公文
     * @param zip      zip文件
     * @param title    公文在zip中的名称，附件写在此目录下
     * @param hasOther 此目录中是否还有正文或处理笺，有则附件放入附件子目录
     */
    protected void zipAttachment(OfficeDocument document, CompressUtils.Compress zip, String title,
                                 boolean hasOther) throws Exception
    {
        Collection<Attachment> attachments = document.getAttachments();
        if (attachments == null || attachments.isEmpty())
            return;

        // With other parts present, the attachments go into a 附件 subfolder. Otherwise they sit
        // directly under the title.
        String dir = hasOther ? title + "/附件" : title;
        if (hasOther)
            zip.addDirectory(dir);

        for (Attachment attachment : attachments)
        {
            Inputable content = attachment.getContent();
            // Attachments without content are skipped, and the others still get written.
            if (content == null)
                continue;

            // Attachment 3 named "plan" with ext "docx" becomes "3_plan.docx". A name already
            // ending ".docx" is left as it is.
            String name = attachment.getAttachmentNo() + "_" + createTitle(attachment.getAttachmentName());
            String ext = attachment.getExtName();
            if (!StringUtils.isEmpty(ext) && !name.endsWith("." + ext))
                name += "." + ext;

            zip.addFile(dir + "/" + name, content.getInputStream());
        }
    }

    /**
     * 写入流程的处理笺（按流程的打印模板生成的pdf）
     *
     * @param instance        流程实例
     * @param zip             zip文件
     * @param title           公文在zip中的名称
     * @param createDirectory 是否已为此公文创建目录
     */
    protected void zipTemplate(OdFlowInstance instance, CompressUtils.Compress zip, String title,
                               boolean createDirectory) throws Exception
    {
        // The form print is generated for the flow. A null result means there is nothing to add.
        Inputable pdf = Tools.getBean(OdDocumentMergeService.class).downFormPrint(instance);
        if (pdf == null)
            return;

        // Gives "Report/处理笺.pdf" in a folder or "Report_处理笺.pdf" when flat.
        zip.addFile((createDirectory ? title + "/处理笺" : title + "_处理笺") + ".pdf", pdf.getInputStream());
    }

    private static String getExt(String type, String defaultExt)
    {
        if (StringUtils.isEmpty(type))
            return defaultExt;

        // Strips one leading dot, so ".docx" and "docx" both give "docx".
        return type.startsWith(".") ? type.substring(1) : type;
    }
}
