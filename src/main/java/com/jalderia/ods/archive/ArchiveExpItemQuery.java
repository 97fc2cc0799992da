/*
 * Lists the archives packaged under one export log and offers downloads for each. The constructor
 * inner-joins the log-to-file link table on the logId property, so only archives recorded for that
 * log appear, and the title and date fields add filters from the query form. Each row's action
 * cell always gets a text download link. When the archive has a flow instance, it also gets a
 * read-only processing-page button. If hasLeaderDraft finds any saved content, it adds a button
 * that calls downLoadLeaderDraft, which zips that content.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.ext.CompressUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.io.CacheData;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.Lower;
import net.cyan.crud.annotation.Upper;
import net.cyan.crud.util.JoinType;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CImage;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/archive/archiveExpItem")
public class ArchiveExpItemQuery extends BaseNormalCrud<Archive, String>
{
    @Inject
    private EoaService eoaService;

    /**
     * Bound as :logId in the join condition; the export log list opens this page with ?logId= set
     * to the chosen log.
     */
    private String logId;

    @Like("document.title")
    private String title;

    @Lower(column = "docTime")
    private Date startTime;

    @Upper(column = "docTime")
    private Date endTime;

    @Override
    public String getAlias()
    {
        return "ar";
    }

    public ArchiveExpItemQuery()
    {
        // The inner join keeps only archives with a link row for the current log; the alias ar is
        // the one getAlias returns.
        join("[ODARCHIVEEXPLOGFILES]", "tmp", "tmp.logId=:logId and tmp.archiveId=ar.archiveId", JoinType.inner);
    }

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        // The date pair fills startTime and endTime, which bound docTime from below and above per
        // their @Lower and @Upper annotations.
        view.addComponent("文件日期", "startTime", "endTime");
        view.addComponent("文件名称", "title");

        // The attachment icon opens the document's attachments in a new window; its display
        // expression is document.attachment.
        view.addColumn("附件", new CImage(Tools.getCommonIcon("attachment"))
                .setHref("/ods/document/${encodedDocumentId}/attachment").setTarget("_blank")
                .setProperty("style", "cursor:pointer")
                .setPrompt("点击下载附件")).setDisplay("${document.attachment}")
                .setLocked(true).setWidth("27")
                .setHeader(new CImage(Tools.getCommonIcon("attachment")).setPrompt("附件"));
        view.addColumn("文件名称", "title").setWrap(true);
        view.addColumn("原文号", "sendNumber").setWidth("100").setWrap(true);
        view.addColumn("责任者", "author").setWidth("100");
        view.addColumn("文件日期", new FieldCell("docTime").setFormat("yyyy-MM-dd")).setWidth("100");
        view.addColumn("保管期限", "timeLimit").setWidth("80").setAlign(Align.center);
        view.addColumn("页数", "pagesCount").setWidth("50").setAlign(Align.center);
        view.addColumn("备注", "remark").setWidth("200").setWrap(true).setHidden(true);

        view.addColumn("操作", new CUnion()
        {
            @Override
            protected List<Component> getComponents(Object obj)
            {
                List<Component> components = new ArrayList<>(3);
                Archive archive = Archive.class.cast(obj);
                components.add(new CHref("正文", "/ods/document/${encodedDocumentId}/text/down")
                        .setPrompt("点击下载正文")
                        .setTarget("_blank"));
                // Rows without a flow instance get only the text link, so the list holds one to
                // three components.
                if (archive.getInstanceId() != null)
                {
                    // The instance id is concatenated into the script, and the page is opened with
                    // readOnly=true.
                    components.add(new CButton("文件处理笺", "System.openPage('/ods/flow/instance/" + archive.getInstanceId() + "/open?readOnly=true')")
                            .setPrompt("点击查看文件处理笺"));

                    // The instance type travels as contextName into both the draft check and the
                    // download button's script.
                    String type = archive.getInstance().getType();
                    // Checked once per row, so each row with an instance can cost up to three
                    // service lookups.
                    if (hasLeaderDraft(archive.getInstanceId(), type))
                        components.add(new CButton("领导手写签批", "downLoadLeaderDraft(" + archive.getInstanceId() + ",'" + type + "')")
                                .setPrompt("点击下载领导手写签批"));
                }

                return components;
            }
        }).setWidth("300");

        view.addButton(Buttons.query());

        return view;
    }

    /**
     * Builds a zip of the latest leader-signed material for an instance: the source form as one
     * PDF, the sign record as another, and every backed-up annex in a folder. Each part is added
     * only if found, so when nothing exists the download is a zip with no entries.
     */
    @Service
    public InputFile downLoadLeaderDraft(Long instanceId, String contextName) throws Exception
    {
        FormBak lastSourceFormBak = eoaService.getLastSourceFormBak(instanceId, contextName, null);
        DocumentTextSign lastSign = eoaService.getLastSign(instanceId, contextName);
        List<AnnexBak> lastAnnexBakList = eoaService.getLastAnnexBakList(instanceId);
        CacheData cache = new CacheData();
        CompressUtils.Compress zip = CompressUtils.createCompress("zip", cache);
        if (lastSourceFormBak != null)
            zip.addFile("领导手写签批正文.pdf", lastSourceFormBak.getContent());
        if (lastSign != null)
            zip.addFile("领导手写签批稿笺.pdf", lastSign.getContent());
        if (CollectionUtils.isNotEmpty(lastAnnexBakList))
        {
            // The folder entry is created only when at least one annex exists, and each annex is
            // stored under it by its attachment name.
            zip.addDirectory("领导手写签批附件");
            for (AnnexBak annexBak : lastAnnexBakList)
                zip.addFile("领导手写签批附件/" + annexBak.getAttachmentName(), annexBak.getContent());
        }
        // Closing finishes writing the zip into the cache before it is wrapped for download.
        zip.close();

        return new InputFile(cache,"领导手写签批.zip");
    }

    /**
     * Runs the same three lookups as downLoadLeaderDraft and stops at the first one that finds
     * content. Any exception is logged and reported as false, so a failing lookup hides the button
     * rather than breaking the list.
     */
    private boolean hasLeaderDraft(Long instanceId, String contextName)
    {
        try
        {
            return eoaService.getLastSourceFormBak(instanceId, contextName, null) != null ||
                    eoaService.getLastSign(instanceId, contextName) != null ||
                    CollectionUtils.isNotEmpty(eoaService.getLastAnnexBakList(instanceId));
        }
        catch (Exception e)
        {
            Tools.log(e);
            return false;
        }
    }
}
