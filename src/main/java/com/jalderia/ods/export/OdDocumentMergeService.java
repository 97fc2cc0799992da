/*
 * Builds one PDF from a flow instance and serves the editing steps on it. doMergePdf concatenates,
 * in order: the document body (converted to PDF unless already PDF), each attachment converted to
 * PDF, the first acceptable print form, then the latest source form backup, signature and annex
 * backups from EoaService. getMergePdf writes that result to a temp file. addPageNumAction and
 * deletePageAction each read one temp file and write to a new timestamped path, which they return
 * so the client can chain edits. openNewPdf shows a temp file inline, savePdf stores one as the
 * archive's PDF, and downPdf downloads the stored archive PDF. Every client-supplied path passes
 * through getTempFile, which accepts only files directly inside the configured temp directory.
 */
package com.jalderia.ods.export;

import com.jalderia.ods.archive.Archive;
import com.jalderia.ods.archive.ArchiveDao;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.ods.flow.PrintInfo;
import com.jalderia.ods.print.PrintService;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.tools.common.PDFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.PageClass;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.io.CacheData;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.nest.annotation.Inject;

@Service
public class OdDocumentMergeService
{
    /**
     * These fields are only reached through their accessors; the service methods take the instance
     * id and path as parameters instead.
     */
    private Long instanceId;

    private String tempPdfPath;

    @Inject
    private ArchiveDao archiveDao;

    @Inject
    private EoaService eoaService;

    /**
     * The provider is static and injected; getPrintService resolves it lazily.
     */
    @Inject
    protected static Provider<PrintService> printServiceProvider;

    private PrintService printService;


    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }


    public String getTempPdfPath()
    {
        return tempPdfPath;
    }

    public void setTempPdfPath(String tempPdfPath)
    {
        this.tempPdfPath = tempPdfPath;
    }



    /**
     * Fetches the PrintService from the provider on the first call, caches it, and reuses it
     * afterwards.
     */
    protected PrintService getPrintService()
    {
        if (printService == null)
            printService = printServiceProvider.get();
        return printService;
    }

    @Service(url = "/ods/export/merge/pdf?instanceId={$0}&tempPdfPath={$1}")
    public InputFile getMergePdf(Long instanceId, String tempPdfPath) throws Exception
    {
        // The path is validated before the costly merge, so an invalid path fails fast; saveAs
        // then writes the merged PDF to that file.
        File tempFile = getTempFile(tempPdfPath);
        InputFile inputFile = doMergePdf(instanceId);
        inputFile.saveAs(tempFile.getPath());
        DownloadFile downloadFile = new DownloadFile(tempFile,"");
        // Served with an empty name and not as an attachment, so the PDF is shown in place rather
        // than saved.
        downloadFile.setAttachment(false);
        return downloadFile;
    }

    @Service(url = "/ods/export/merge/addPageNumAction?instanceId={$0}&tempPdfPath={$1}")
    @ObjectResult
    public String addPageNumAction(Long instanceId,String tempPdfPath) throws Exception
    {
        // The source file is left unchanged; the numbered copy goes to a new path, for instance 42
        // becomes "<temp>/42_mergePDF_<millis>". The client uses the returned path for its next
        // step.
        String sourcePath = getTempFile(tempPdfPath).getPath();
        String newPath = createNewPath(instanceId);
        doAddPageNum(sourcePath,newPath);
        return newPath;
    }

    @Service(url = "/ods/export/merge/deletePageAction?instanceId={$0}&tempPdfPath={$1}&deletePageNum={$2}")
    @ObjectResult
    public String deletePageAction(Long instanceId,String tempPdfPath,Integer deletePageNum) throws Exception
    {
        // deletePageNum is passed straight to PDFUtils; a failed deletion surfaces as a
        // MessageException from doDeletePage.
        String sourcePath = getTempFile(tempPdfPath).getPath();
        String newPath = createNewPath(instanceId);
        doDeletePage(sourcePath,deletePageNum,newPath);
        return newPath;
    }

    @Service(url = "/ods/export/merge/openNewPdf?pdfPath={$0}")
    public InputFile openNewPdf(String pdfPath) throws Exception
    {
        // The path is validated by getTempFile, so only direct children of the temp directory can
        // be opened.
        DownloadFile downloadFile = new DownloadFile(getTempFile(pdfPath),"");
        downloadFile.setAttachment(false);
        return downloadFile;
    }

    @Service(url = "/ods/export/merge/down?instanceId={$0}")
    public InputFile downPdf(Long instanceId) throws Exception
    {
        Archive archive = archiveDao.getArchiveByInstanceId(instanceId);
        // A download needs both an archive for the instance and a stored PDF on it; the file is
        // named from the archive title plus a fixed suffix.
        if(archive!=null && archive.getArchivePdf()!=null){
            return new DownloadFile(archive.getArchivePdfContent(),archive.getTitle()+"_电子档案.pdf");
        }else{
            throw new MessageException("不存在此文件");
        }
    }

    @Service(url = "/ods/export/merge/save?instanceId={$0}&pdfPath={$1}")
    public boolean savePdf(Long instanceId,String pdfPath) throws Exception
    {
        Archive archive = archiveDao.getArchiveByInstanceId(instanceId);
        // Returns false when the instance has no archive, or the archive has no id yet, so nothing
        // is written.
        if(Null.isNull(archive) || archive.getArchiveId()==null){
            return false;
        }
        FileInputStream fileInputStream = new FileInputStream(getTempFile(pdfPath));
        if(Null.isNull(fileInputStream)){
            return false;
        }
        // The open stream becomes the archive's PDF content and is persisted by archiveDao.save.
        archive.setArchivePdfContent(fileInputStream);
        archiveDao.save(archive);
        return true;
    }


    /**
     * Turns a false result from PDFUtils into a MessageException, so this method either returns
     * true or throws.
     */
    private boolean doDeletePage(String tempPdfPath,Integer deletePageNum,String targetPath) throws Exception
    {
        boolean b = PDFUtils.deletePage(tempPdfPath, deletePageNum, targetPath);
        if(b){
            return true;
        }else{
            throw new MessageException("删除页面失败，请检查页数是否正确！");
        }
    }

    /**
     * Same contract as doDeletePage: it returns true or throws a MessageException.
     */
    private boolean doAddPageNum(String tempPdfPath,String targetPath) throws IOException
    {
        boolean b = PDFUtils.addPageNumText(tempPdfPath, targetPath);
        if(b){
            return true;
        }else{
            throw new MessageException("添加页码失败");
        }
    }


    /**
     * The order in which streams are added to files is the page order of the merged PDF.
     */
    public InputFile doMergePdf(Long instanceId) throws Exception
    {
        List<InputStream> files = new ArrayList<>();

        OdFlowInstance odFlowInstance = archiveDao.load(OdFlowInstance.class,instanceId);
        OfficeDocument document = odFlowInstance.getDocument();
        SortedSet<Attachment> attachments = odFlowInstance.getDocument().getAttachments();
        DocumentText text = document.getText();

        // With no text, the merged PDF starts directly with the attachments.
        if (text != null) {
            // A body whose type is "pdf" is used as it is; any other type is converted, using its
            // type as the extension. If wordToPDF returns null, the body is left out.
            if (!"pdf".equals(text.getType())) {
                Inputable docPdf = wordToPDF(document.getText().getTextBody(), document.getText().getType());
                if (docPdf != null) {
                    files.add(docPdf.getInputStream());
                }
            } else {
                files.add(text.getTextBody());
            }
        }

        if (attachments != null && attachments.size() > 0) {
            List<InputStream> finalFiles = files;
            attachments.forEach(attachment -> {
                // A failure in one attachment's conversion is printed and skipped, so the merge
                // goes on without that attachment.
                try {
                    InputFile inputFile = eoaService.attachmentToPDF(attachment);
                    InputStream pdfContent = inputFile.getInputStream();
                    finalFiles.add(pdfContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        Inputable formPdf = downFormPrint(odFlowInstance);
        if (formPdf != null) {
            files.add(formPdf.getInputStream());
        }
        // The latest source form backup, signature and annex backups follow the print form, in
        // that order; a null backup or signature is skipped.
        FormBak lastSourceFormBak = eoaService.getLastSourceFormBak(instanceId, null, null);
        DocumentTextSign lastSign = eoaService.getLastSign(instanceId, odFlowInstance.getType());
        List<AnnexBak> lastAnnexBakList = eoaService.getLastAnnexBakList(instanceId);
        if (lastSourceFormBak != null && lastSourceFormBak.getContent() != null) {
            files.add(lastSourceFormBak.getContent());
        }
        if (lastSign != null && lastSign.getContent() != null) {
            files.add(lastSign.getContent());
        }
        if (lastAnnexBakList != null && lastAnnexBakList.size() > 0) {
            lastAnnexBakList.forEach(annexBak -> files.add(annexBak.getContent()));
        }
        return PDFUtils.mergeFile(files);
    }

    /**
     * Uses only the first template listed for the instance's business, department and business
     * type. It returns null when no template exists or the flow page rejects the print info.
     */
    public Inputable downFormPrint(OdFlowInstance instance) throws Exception
    {
        Integer businessId = instance.getBusinessId();
        List<PrintTemplate> printTemplates = getPrintService().getPrintTemplates(businessId, instance.getDeptId()
                , instance.getBusiness().getType().getType());
        if (printTemplates != null && printTemplates.size() > 0) {
            Integer printTemplateId = printTemplates.get(0).getTemplateId();

            PrintTemplate printTemplate = getPrintService().getPrintTemplate(printTemplateId);

            // When the template has no form type, the form name "def" is used.
            PrintInfo printInfo = new PrintInfo(printTemplate, printTemplate.getShowName(),
                    printTemplate.getFormType() == null ? "def" : printTemplate.getFormType().toString());

            OdFlowPage odFlowPage = getOdFlowPage(instance);
            InputFile file = null;
            if (odFlowPage.accept(printInfo))
            {

                odFlowPage.setPrintTemplateId(printInfo.getTemplateId());
                odFlowPage.setPrintFormName(printInfo.getFormName());
                file = odFlowPage.downFormPrint(true);
                Inputable inputable = file.getInputable();
                // The rendered form is converted as a Word "doc" file.
                Inputable pdf = OfficeUtils.wordToPdf(inputable,"doc");
                return pdf;
            }
        }
        return null;
    }

    /**
     * The page class is looked up by the flow type, e.g. type "receive" gives "/ods/flow/receive".
     * The page is set to the instance's first step before it is used.
     */
    public OdFlowPage getOdFlowPage(OdFlowInstance odFlowInstance) throws Exception
    {

        Long stepId = FlowApi.getFirstStepId(odFlowInstance.getInstanceId(), OdSystemFlowDao.getInstance());

        PageClass pageClass = PageClass.getClassInfo("/ods/flow/" + odFlowInstance.getType());
        OdFlowPage flowPage = (OdFlowPage) Tools.getBean(pageClass.getType());
        flowPage.setStepId(stepId);

        return flowPage;
    }

    /**
     * Both paths are made canonical, and the file's parent must equal the temp directory exactly.
     * A null path, a path that climbs out with "..", or one in a subdirectory such as
     * "<temp>/sub/x" all raise a MessageException.
     */
    private File getTempFile(String path) throws IOException
    {
        File base = new File(SystemConfig.getInstance().getTempPath() + System.getProperty("file.separator"))
                .getCanonicalFile();
        File file = path == null ? null : new File(path).getCanonicalFile();
        if (file == null || !base.equals(file.getParentFile()))
            throw new MessageException("文件路径无效");
        return file;
    }

    /**
     * For instance 42 at millisecond 1700000000000, this gives "<temp>/42_mergePDF_1700000000000"
     * with no extension. Two calls in the same millisecond for the same instance return the same
     * path, and a null id throws.
     */
    public String createNewPath(Long instanceId)
    {
        String fileName = instanceId.toString() + "_mergePDF" + "_" + new Date().getTime();
        return SystemConfig.getInstance().getTempPath() + System.getProperty("file.separator") + fileName;
    }

    /**
     * Any failure while loading is logged, and the default title is returned instead.
     */
    public String getDocumentTitle(Long instanceId) {
        try {
            OdFlowInstance odFlowInstance = archiveDao.load(OdFlowInstance.class, instanceId);
            return odFlowInstance.getDocument().getTitle();
        } catch (Exception e) {
            Tools.log(e);
        }
        return "文档打印";
    }

    /**
     * Returns null for a null stream or any conversion failure, after logging it. The stream is
     * first copied into a CacheData buffer, which the converter then reads.
     */
    public Inputable wordToPDF(InputStream word, String ext) throws Exception
    {
        try {
            if (word == null) {
                return null;
            }

            CacheData cacheData = new CacheData();
            IOUtils.copyStream(word, cacheData);
            cacheData.flushData();
            return OfficeUtils.wordToPdf(cacheData, ext);
        } catch (Exception e) {
            Tools.log(e);
        }
        return null;
    }
}
