/*
 * Keeps signed copies of office documents tied to flow instances. The injected DAO stores three
 * kinds of record: main-text signatures (DocumentTextSign), attachment backups (AnnexBak) and form
 * backups (FormBak). Word, txt and other content is converted through OfficeUtils or iText into
 * the configured output type, which is pdf by default and ofd otherwise. A context name (default,
 * send, source, or a collect_ prefix) picks the flow instance whose document and templates
 * getDocument and getTemplate return. Many save and read paths start from those two methods. The
 * first-step form backup holds an editor lock that callers check and set. The class also starts
 * and sends tablet-side flows from configured EoaBusiness entries, and texts an alert when a
 * conversion fails a second time.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.EoaConfig;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.dto.CollectItem;
import com.jalderia.ods.e_oa.dto.EoaApprovalFile;
import com.jalderia.ods.e_oa.dto.EoaBusiness;
import com.jalderia.ods.e_oa.dto.EoaUserDept;
import com.jalderia.ods.e_oa.dto.FileDto;
import com.jalderia.ods.e_oa.dto.FormItem;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.ods.e_oa.entity.yf.CityDeptConfig;
import com.jalderia.ods.e_oa.enums.SignState;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.ods.print.FormType;
import com.jalderia.ods.print.PrintService;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.BatchFlowPage;
import com.jalderia.platform.flow.DefaultSystemFlowDao;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserInfo;
import com.jalderia.platform.template.TemplateInput;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.cyan.activex.OfficeUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.HtmlUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.UUID;
import net.cyan.commons.util.io.CacheData;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.NodeReceiverSelect;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.PageData;
import net.cyan.valmiki.form.components.ParallelTextData;
import net.cyan.valmiki.form.components.ParallelTextItem;

/**
 * Stateful service: every record it creates is added through the injected DAOs, and the conversion
 * helpers read the output type from eoaConfig on each call.
 */
public class EoaService
{
    /**
     * Body text of every SMS that sendSmsToPhone sends; setErrMsg can replace it at runtime.
     */
    private String errMsg = "永中转换异常";

    @Inject
    private EOADao dao;

    @Inject
    private OdFlowDao flowDao;

    @Inject
    private LeaderSignDao leaderSignDao;

    @Inject
    private AttachmentDao attachmentDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    protected PrintService printService;

    @Inject
    private BatchFlowPage flowPage;

    /**
     * Source of the output file type, the list of pass-through save types and the ipaD type list,
     * read through getEoaFileType, getSaveTypeList and getAttachmentType.
     */
    @Inject
    private EoaConfig eoaConfig;

    /**
     * Supplies the node id list that stepInNodeIds matches against.
     */
    @Inject
    private CityDeptConfig cityDeptConfig;

    /**
     * Every EoaBusiness bean in the container; checkPullEditable matches it by business id and
     * getCurrentBusiness matches it by department.
     */
    @Inject
    private List<EoaBusiness> eoaBusinesses;

    public EoaBusiness eoaBusiness;

    public String ext;

    public EoaBusiness getEoaBusiness()
    {
        return eoaBusiness;
    }

    public void setEoaBusiness(EoaBusiness eoaBusiness)
    {
        this.eoaBusiness = eoaBusiness;
    }

    /**
     * Adds a new DocumentTextSign in COMMIT state, with its write time set to now, and returns it.
     * textUpdateTime and saveTag are stored as given and may be null, as they are from textToSign
     * and resetToPreStepTextSign.
     */
    public DocumentTextSign saveDocumentTextSign(InputStream content, Long instanceId, Integer userId, Long stepId, boolean initTag,//没有文件则时为初始签章
                                                 String contextName, Long documentId, Integer commitUserId, Date textUpdateTime, Integer saveTag, String ext) throws Exception
    {
        DocumentTextSign sign = new DocumentTextSign();
        sign.setInstanceId(instanceId);
        sign.setStepId(stepId);
        //把正文保存到文件中
        sign.setContent(content);
        sign.setUserId(userId);
        //当前保存的时间
        sign.setWriteTime(new Date());
        sign.setState(SignState.COMMIT);
        sign.setInitTag(initTag);
        sign.setDocumentId(documentId);
        sign.setContextName(contextName);
        // Marks a proxy signature whenever saver and committer differ. Objects.equals makes this
        // null-safe: userId 5 with commitUserId 7 gives true, and null with 7 also gives true.
        sign.setSignature(!Objects.equals(commitUserId, userId));
        sign.setCommitUserId(commitUserId);
        sign.setSaveType(saveTag);
        sign.setTextUpdateTime(textUpdateTime);
        sign.setExt(ext);
        dao.add(sign);
        return sign;
    }

    /**
     * Adds an attachment backup whose display name takes the configured output extension and whose
     * orderId follows the highest existing one for the same attachment.
     */
    public AnnexBak saveAnnexBak(InputStream content, Long instanceId, Integer userId, Long attachmentId, Integer attachmentNo,
                                 Long stepId, boolean initTag, String contextName, Long documentId, Integer commitUserId, Integer saveTag, String ext) throws Exception
    {
        AnnexBak annexBak = new AnnexBak();
        annexBak.setInstanceId(instanceId);
        annexBak.setAttachmentId(attachmentId);
        annexBak.setAttachmentNo(attachmentNo);
        annexBak.setExt(ext);
        // If the attachment cannot be loaded, no name is set and the backup is still added.
        Attachment attachment = dao.load(Attachment.class, attachmentId, attachmentNo);
        if (attachment != null)
        {
            String attachmentName = attachment.getAttachmentName();
            // Only a dot after the first character counts as an extension. With pdf configured,
            // "plan.docx" becomes "plan.pdf", while "readme" and ".env" become "readme.pdf" and
            // ".env.pdf".
            if (attachmentName.lastIndexOf(".") > 0)
            {
                annexBak.setAttachmentName(attachmentName.substring(0, attachmentName.lastIndexOf(".")) + "." + getEoaFileType());
            }
            else
                annexBak.setAttachmentName(attachmentName + "." + getEoaFileType());
        }
        annexBak.setStepId(stepId);
        //把移动附件保存到文件中
        annexBak.setContent(content);
        annexBak.setUserId(userId);
        annexBak.setWriteTime(new Date());
        annexBak.setState(SignState.COMMIT);
        annexBak.setInitTag(initTag);
        annexBak.setDocumentId(documentId);
        annexBak.setContextName(contextName);
        annexBak.setSignature(!Objects.equals(commitUserId, userId));
        annexBak.setCommitUserId(commitUserId);
        annexBak.setSaveType(saveTag);
        // Numbering is per attachmentId: a current maximum of 3 gives 4, and no earlier backup
        // gives 1.
        Integer orderId = dao.getMaxOrderIdByAttachmentId(attachmentId);
        if (orderId != null)
            annexBak.setOrderId(orderId + 1);
        else
            annexBak.setOrderId(1);
        dao.add(annexBak);
        return annexBak;
    }

    /**
     * Adds a form backup in the given state, using the caller's inputTime as write time rather
     * than now. When a step is given and someone saves on behalf of another user for the first
     * time, it also writes an extra flow step so the proxy signing shows in the flow history.
     */
    public FormBak saveFormBak(InputStream content, InputStream serializationContent, Long instanceId, Integer userId,
                               Long stepId, String contextName, Long documentId, Integer commitUserId, SignState state,
                               Date inputTime, String sourceType, Integer saveTag, String formName, String ext) throws Exception
    {
        SystemFlowDao systemFlowDao = OdSystemFlowDao.getInstance();
        FormBak formBak = new FormBak();
        formBak.setInstanceId(instanceId);
        formBak.setStepId(stepId);
        formBak.setContent(content);
        formBak.setSerializationContent(serializationContent);
        formBak.setUserId(userId);
        formBak.setWriteTime(inputTime);
        formBak.setState(state);
        formBak.setContextName(contextName);
        formBak.setDocumentId(documentId);
        formBak.setSourceType(sourceType);
        formBak.setSaveType(saveTag);
        formBak.setFormName(formName);
        formBak.setExt(ext);

        if (stepId != null)
        {
            // commitUserId must be non-null whenever stepId is set, because equals is called on it
            // directly. An empty result from the DAO means this user has no face backup on the
            // step yet, so the extra step is only added once per user and step.
            List<FormBak> formBakList = dao.getFaceFormBakByUserId(userId, stepId, true);
            //保存人与提交人不一致则为代签生成一个节点
            if (!commitUserId.equals(userId) && CollectionUtils.isEmpty(formBakList))
            {
                User user = dao.load(User.class, userId);
                User commitUser = dao.load(User.class, commitUserId);
                // The extra step uses node "#eoaSign", points back to the given step, acts as its
                // own top step and is marked as the last step. Its receiver is "$" plus the
                // saver's name and its source is the committer's name, and either becomes empty
                // when the user is not found.
                Long signStepId = systemFlowDao.createStepId();
                SystemFlowStep step = systemFlowDao.newFlowStep();
                step.setInstanceId(instanceId);
                step.setStepId(signStepId);
                step.setGroupId(systemFlowDao.createStepGroupId());
                step.setNodeId("#eoaSign");
                step.setPreStepId(stepId);
                step.setTopStepId(signStepId);
                step.setReceiver("$" + Optional.ofNullable(user).map(sourceUser -> sourceUser.getUserName()).orElse(""));
                step.setState(3);
                step.setSourceName(Optional.ofNullable(commitUser).map(receiverUser -> receiverUser.getUserName()).orElse(""));
                step.setReceiveTime(new Date());
                step.setShowTime(new Date());
                step.setLastStep(true);
                systemFlowDao.add(step);
            }
        }
        // Here the signature flag uses the null-safe comparison, unlike the equals call in the
        // step branch above.
        formBak.setSignature(!Objects.equals(commitUserId, userId));
        formBak.setCommitUserId(commitUserId);
        dao.add(formBak);
        return formBak;
    }

    /**
     * Converts the document of the given context and stores it as a new sign, with the current
     * online user as both saver and committer. initTag becomes true as soon as any sign already
     * exists for the instance and context.
     */
    public void textToSign(Long instanceId, Long stepId, String contextName) throws Exception
    {
        //如果之前有正文则为修改
        boolean initTag = false;
        if (dao.getTextSign(instanceId, null, contextName) != null)
            initTag = true;

        // Nothing is saved when there is no document, when conversion gives null, or when both
        // conversion attempts fail and leave the Inputable null.
        OfficeDocument document = getDocument(instanceId, contextName);
        FileDto fileDto = null;
        if (document != null)
            fileDto = textToPDF(document);
        if (Objects.nonNull(fileDto) && Objects.nonNull(fileDto.getInputable()))
            saveDocumentTextSign(fileDto.getInputable().getInputStream(), instanceId, userOnlineInfo.getUserId(), stepId, initTag, contextName, document.getDocumentId(), userOnlineInfo.getUserId(), null, null, fileDto.getExt());
    }

    /**
     * 获取正文
     *
     * @param instanceId 流程实例id
     * @param contextName 上下文名称
     * @return 正文
     * @throws Exception 异常
     */
    public DocumentTextSign getLastSign(Long instanceId, String contextName) throws Exception
    {
        // Passes a null step id to the DAO, so the lookup is by instance and context only.
        return dao.getTextSign(instanceId, null, contextName);
    }

    /**
     * Uses the two-argument DAO overload, which takes no context name.
     */
    public List<DocumentTextSign> getLastSignList(Long instanceId) throws Exception
    {
        return dao.getTextSign(instanceId, null);
    }

    /**
     * Prefers the stored sign and falls back to converting the live document. A sign with a blank
     * ext is reported with the configured output type. The result is null when neither source
     * yields anything.
     */
    public FileDto getSignContent(Long instanceId, String contextName) throws Exception
    {
        FileDto fileDto = null;
        DocumentTextSign sign = getLastSign(instanceId, contextName);
        if (sign != null)
            fileDto = new FileDto(IOUtils.createInput(sign.getContent()), getFileType(sign.getExt()));
        else
        {
            //查不到时从正文中取
            OfficeDocument document = getDocument(instanceId, contextName);
            if (Objects.nonNull(document))
            {
                fileDto = textToPDF(document);
            }
        }
        return fileDto;
    }

    /**
     * Exact, case-sensitive match, so "DOCX" returns false; getAttachmentType lowercases the
     * extension before calling this.
     */
    public static boolean isWord(String type)
    {
        if (StringUtils.isBlank(type))
        {
            return false;
        }

        return "doc".equals(type) || "docx".equals(type) || "wps".equals(type);
    }

    public AnnexBak getAnnexBak(Integer bakId) throws Exception
    {
        return dao.getAnnexBak(bakId);
    }

    /**
     * Requires both ids and stored attachment content, and throws NoErrorException otherwise. A
     * backup for this instance wins over converting the live attachment. The name follows
     * "attachmentId_attachmentNo.ext", so attachment 12 number 3 with no ext gives "12_3.pdf"
     * under default config.
     */
    public InputFile getAnnexBak(Long instanceId, Long attachmentId, Integer attachmentNo) throws Exception
    {
        if (Null.isNull(attachmentId) || Null.isNull(attachmentNo))
            throw new NoErrorException("attachmentId or attachmentNo is null");
        Attachment attachment = attachmentDao.getAttachment(attachmentId, attachmentNo);
        if (attachment == null || attachment.getContent() == null)
            throw new NoErrorException("attachment is null attachmentId：" + attachmentId + " attachmentNo:" + attachmentNo);

        AnnexBak annexBak = dao.getAnnexBakByInstanceId(instanceId, attachmentId, attachmentNo);
        if (annexBak == null)
        {
            return attachmentToPDF(attachment);
        }
        else
        {
            return new InputFile(IOUtils.createInput(annexBak.getContent()), attachmentId + "_" + attachmentNo + "." + getFileType(annexBak.getExt()));
        }
    }

    /**
     * Converts Word attachments to the configured type and returns types 1, 2 and 3 unchanged with
     * their own extension. Any other type (4) returns null. For Word input the InputFile can wrap
     * a null Inputable when both conversion attempts fail.
     */
    public InputFile attachmentToPDF(Attachment attachment) throws Exception
    {
        Integer attachmentType = getAttachmentType(attachment);
        String attachmentName = attachment.getAttachmentId() + "_" + attachment.getAttachmentNo();
        if (attachmentType.equals(0))
        {
            InputStream content = attachment.getContent().getInputStream();
            Inputable inputable = null;
            DateUtils.toString(new Date(), "yyyy-MM-dd HH:mm:ss");
            if ("pdf".equals(getEoaFileType()))
                inputable = wordToPDF(content, attachment.getExtName());
            else
                inputable = wordToOFD(content);
            return new InputFile(inputable, attachmentName + "." + getEoaFileType());
        }
        else if (attachmentType.equals(1) || attachmentType.equals(3) || attachmentType.equals(2))
        {
            return new InputFile(attachment.getContent(), attachmentName + "." + attachment.getExtName());
        }
        return null;
    }

    /**
     * Classifies by lowercased extension, and the first match wins: 0 Word, 1 configured output
     * type, 2 listed save type, 3 ipaD type, 4 anything else. Example with fileType "ofd" and save
     * types [pdf, ofd]: "DOCX"→0, "ofd"→1, "pdf"→2. With no save types configured the list holds
     * only the output type, so case 1 catches it first and 2 cannot occur.
     */
    public Integer getAttachmentType(Attachment attachment)
    {
        // The ipaD list is optional in config, hence the null check before contains.
        List<String> ipaDFileTypeList = eoaConfig.getIpaDFileTypeList();
        String extName = attachment.getExtName().toLowerCase();
        if (isWord(extName))
            return 0;
        else if (getEoaFileType().equals(extName))
            return 1;
        else if (getSaveTypeList().contains(extName))
            return 2;
        else if (!Null.isNull(ipaDFileTypeList) && ipaDFileTypeList.contains(extName))
            return 3;
        else
            return 4;
    }

    /**
     * Tries the branches in order. Word text is converted to pdf or ofd, and a txt companion file
     * becomes pdf only when pdf is configured. A text type in the save list is passed through as
     * is. For pdf output with ofd text, a pdf or Word sibling text or a matching pdf attachment is
     * used. Anything else returns null.
     */
    public FileDto textToPDF(OfficeDocument document) throws Exception
    {
        // A missing text body record is reported as a NoErrorException rather than a null result.
        if (document.getText() == null)
            throw new NoErrorException("documentText is null");
        DocumentText text = document.getText();

        if (document == null || text == null)
        {
            return null;
        }

        if (isWord(text.getType()))
        {
            InputStream textBody = text.getTextBody();
            if ("pdf".equals(getEoaFileType()))
                return new FileDto(wordToPDF(textBody, text.getType()), "pdf");
            else
                return new FileDto(wordToOFD(textBody), "ofd");
        }
        else if (StringUtils.isNotBlank(text.getOtherFileName()))
        {
            // The extension comes from the companion file name. A txt file under ofd output, or
            // any other extension, falls through to the checks below.
            String extName = IOUtils.getExtName(text.getOtherFileName());
            if ("txt".equals(extName))
            {
                if ("pdf".equals(getEoaFileType()))
                    return new FileDto(txt2pdf(text.getOtherFile()), "pdf");
            }
        }

        // Pass-through uses the body first and the companion file when there is no body. With the
        // default save list [pdf], a text of type "pdf" is returned unconverted.
        if (getSaveTypeList().contains(text.getType()))
        {
            InputStream inputStream = text.getTextBody();
            if (Objects.isNull(inputStream))
                inputStream = text.getOtherFile();
            return new FileDto(IOUtils.createInput(inputStream), text.getType());
        }
        else if ("pdf".equals(getEoaFileType()) && "ofd".equals(text.getType()))
        {
            // Later texts overwrite earlier ones, so the last pdf and the last Word text found are
            // used, and a pdf text beats a Word one.
            List<DocumentText> texts = document.getTexts();
            InputStream pdfTextBody = null;
            InputStream docTextBody = null;
            String docType = null;
            //优先取传过来的pdf或者word文件
            for (DocumentText documentText : texts)
            {
                if ("pdf".equals(documentText.getType()))
                    pdfTextBody = documentText.getTextBody();
                if (isWord(documentText.getType()))
                {
                    docTextBody = documentText.getTextBody();
                    docType = documentText.getType();
                }
            }
            if (pdfTextBody != null)
                return new FileDto(IOUtils.createInput(pdfTextBody), "pdf");
            // The Word sibling's own type is passed on as the conversion hint.
            if (docTextBody != null)
                return new FileDto(wordToPDF(docTextBody, docType), "pdf");

            //取发文pdf正文附件
            Set<Attachment> attachmentSet = document.getAttachments();
            if (CollectionUtils.isNotEmpty(attachmentSet))
            {
                for (Attachment attachment : attachmentSet)
                {
                    // The attachment must be named exactly as the send number followed by the
                    // fixed suffix and ".pdf"; the first match is returned.
                    if ((document.getSendNumber() + "号.pdf").equals(attachment.getFileName()))
                        return new FileDto(IOUtils.createInput(attachment.getContent()), "pdf");
                }
            }
        }

        return null;
    }

    /**
     * Buffers the stream into CacheData so the same bytes can feed a second conversion after a
     * failure. Null input gives null. If the second attempt also fails, or the buffering itself
     * failed, the error is logged, an SMS alert is sent and null is returned instead of an
     * exception.
     */
    public Inputable wordToPDF(InputStream word, String ext) throws Exception
    {
        CacheData cached = null;
        try
        {
            if (word == null)
                return null;
            CacheData cacheData = new CacheData();
            IOUtils.copyStream(word, cacheData);
            cacheData.flushData();
            cached = cacheData;
            // ext tells the converter the source format, for example "docx" or "wps".
            return OfficeUtils.wordToPdf(cacheData, ext);
        }
        catch (Exception e)
        {
            try
            {
                //转换失败时重试一次
                if (cached == null)
                    throw e;
                return OfficeUtils.wordToPdf(cached, ext);
            }
            catch (Exception e1)
            {
                Tools.log(e1);
                sendErrorMsg();
                return null;
            }

        }
    }

    /**
     * Same buffering and single retry as wordToPDF, but the source format is always given as "doc"
     * and the first failure is logged as well.
     */
    public Inputable wordToOFD(InputStream word) throws Exception
    {
        CacheData cached = null;
        try
        {
            if (word == null)
                return null;
            CacheData cacheData = new CacheData();
            IOUtils.copyStream(word, cacheData);
            cacheData.flushData();
            cached = cacheData;
            return OfficeUtils.convert(cacheData, "doc", "ofd");
        }
        catch (Exception e)
        {
            //记录转换日志
            Tools.log(e);
            try
            {
                //转换失败时重试一次
                if (cached == null)
                    throw e;
                return OfficeUtils.convert(cached, "doc", "ofd");
            }
            catch (Exception e1)
            {
                Tools.log(e1);
                sendErrorMsg();
                return null;
            }
        }
    }

    /**
     * General format conversion between the named source and target formats. It makes one more
     * attempt after a failure, then logs, sends the alert and returns null.
     */
    public Inputable convertType(InputStream word, String sourceFormat, String targetFormat) throws Exception
    {
        try
        {
            if (word == null)
                return null;
            CacheData cacheData = new CacheData();
            IOUtils.copyStream(word, cacheData);
            cacheData.flushData();
            return OfficeUtils.convert(cacheData, sourceFormat, targetFormat);
        }
        catch (Exception e)
        {
            try
            {
                //转换失败时重试一次
                CacheData cacheData = new CacheData();
                IOUtils.copyStream(word, cacheData);
                cacheData.flushData();
                return OfficeUtils.convert(cacheData, sourceFormat, targetFormat);
            }
            catch (Exception e1)
            {
                Tools.log(e1);
                sendErrorMsg();
                return null;
            }

        }
    }

    /**
     * Writes the PDF to a file with a random name under the configured temp path, decoding the
     * text as GBK, and returns that file as an Inputable. It returns null when the input reports
     * no available bytes, with no alert, or when an exception occurs, with an alert.
     */
    public Inputable txt2pdf(InputStream word)
    {
        //Create output PDF name
        String filePath = SystemConfig.getInstance().getTempPath()
                + System.getProperty("file.separator")
                + UUID.uuid() + ".pdf";
        boolean success = false;
        try
        {
            success = txt2pdfFile(word, filePath, "GBK");
        }
        catch (Exception e)
        {
            Tools.log(e);
            success = false;
            sendErrorMsg();
        }

        if (success)
        {
            return new Inputable.FileInput(new File(filePath));
        }

        return null;
    }

    /**
     * Returns false without creating a file when the stream reports zero available bytes.
     * Otherwise each line read becomes one paragraph, so an empty line gives an empty paragraph. A
     * font error on both paths propagates to the caller.
     */
    public boolean txt2pdfFile(InputStream word, String filePath, String charsetName) throws Exception
    {
        if (word.available() == 0)
            return false;
        Document document = new Document();
        OutputStream os = new FileOutputStream(new File(filePath));
        PdfWriter.getInstance(document, os);
        document.open();
        BaseFont baseFont;
        try
        {
            // The ",1" suffix picks a face inside the TrueType collection, and IDENTITY_H with
            // embedding lets CJK glyphs render. The Windows font path is tried first and the Linux
            // path is used when that fails.
            baseFont = BaseFont.createFont("C:/WINDOWS/Fonts/SIMSUN.TTC,1", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        }
        catch (Exception e)
        {
            baseFont = BaseFont.createFont("/usr/share/fonts/chinese/simsun.ttc,1", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        }
        Font font = new Font(baseFont);
        InputStreamReader isr = new InputStreamReader(word, charsetName);//读取流
        BufferedReader bufferedReader = new BufferedReader(isr);
        String str = "";
        while ((str = bufferedReader.readLine()) != null)
        {
            //处理数据
            document.add(new Paragraph(str, font));
        }
        document.close();
        return true;
    }

    /**
     * Returns the stored form backup unless a new one is needed. That happens when no backup
     * exists, or when the last backup has no step id and saveType is 1. Example: saveType 1 with a
     * step-less backup regenerates the form and overwrites that backup in place. saveType 2
     * returns the stored content.
     */
    public FileDto getSignForm(Long instanceId, FormContext formContext, String contextName,
                               Integer userId, Integer saveType, String formName) throws Exception
    {
        if (Null.isNull(instanceId))
            throw new NoErrorException("instanceId is null");

        boolean createNew = false;
        FormBak formBak = getLastSourceFormBak(instanceId, contextName, formName);
        if (formBak == null)
            createNew = true;
        else if (Null.isNull(formBak.getStepId()) && Integer.valueOf(1).equals(saveType))
            createNew = true;

        if (createNew)
        {
            InputStream signForm = createSignForm(instanceId, formContext, contextName, formName);
            // The form is rendered from the first bound template and then converted to pdf or ofd.
            FileDto fileDto = docToType(signForm);
            // The document is loaded only to supply its id to the new backup.
            OfficeDocument document = getDocument(instanceId, contextName);
            if (formBak == null)
            {
                // A first backup has no step, SAVE state and source "createNew", and the user is
                // both saver and committer, so saveFormBak adds no extra sign step.
                saveFormBak(fileDto.getInputable().getInputStream(), null, instanceId, userId, null,
                        contextName, document.getDocumentId(), userId, SignState.SAVE, new Date(),
                        "createNew", saveType, formName, fileDto.getExt());
            }
            else
            {
                formBak.setContent(fileDto.getInputable().getInputStream());
                formBak.setExt(fileDto.getExt());
                formBak.setUserId(userId);
                formBak.setWriteTime(new Date());
                dao.save(formBak);
            }
            return fileDto;
        }
        else
            return new FileDto(IOUtils.createInput(formBak.getContent()), getFileType(formBak.getExt()));
    }

    /**
     * Convenience overload that signs as the current online user.
     */
    public FileDto getSignForm(Long instanceId, FormContext formContext, String contextName,
                               Integer saveType, String formName) throws Exception
    {
        return getSignForm(instanceId, formContext, contextName, userOnlineInfo.getUserId(), saveType, formName);
    }

    /**
     * Always treats the input as a "doc" source and converts it to the configured output type.
     */
    public FileDto docToType(InputStream signForm) throws Exception
    {
        if ("pdf".equals(getEoaFileType()))
            return new FileDto(wordToPDF(signForm, "doc"), "pdf");
        else
            return new FileDto(wordToOFD(signForm), "ofd");
    }

    public FormBak getLastFormBak(Long instanceId, String contextName, String formName)
    {
        return dao.getFormBakById(instanceId, null, contextName, formName);
    }

    /**
     * Prefers the newest backup whose source is "formBak" or "resetFileSign", and falls back to
     * the newest backup from any source.
     */
    public FormBak getLastSourceFormBak(Long instanceId, String contextName, String formName)
    {
        FormBak bak = dao.getLastFormBakBySourceType(instanceId, contextName,
                new String[]{"formBak", "resetFileSign"}, formName);
        if (bak == null)
            bak = getLastFormBak(instanceId, contextName, formName);
        return bak;
    }

    /**
     * Finds the backup that carries the editor lock through three fallbacks: default context with
     * source createNew, then any context with createNew, then any backup of the instance.
     */
    public FormBak getFirstStepFormBak(Long instanceId)
    {
        FormBak formBak = dao.getFirstStepFormBak(instanceId, "default", "createNew");
        if (formBak == null)
            formBak = dao.getFirstStepFormBak(instanceId, null, "createNew");
        if (formBak == null)
            formBak = dao.getFirstStepFormBak(instanceId, null, null);
        return formBak;
    }

    /**
     * Takes the lock for the user, stamped with the current time, which checkPullEditable uses to
     * expire it.
     */
    public void setFormBakEditor(Long instanceId, Integer userId) throws Exception
    {
        changeFormBakEditor(instanceId, userId, new Date());
    }

    /**
     * Releases the lock only when the current user holds it. A first-step backup must exist, since
     * its editor is read without a null check.
     */
    public void resetFormBakEditor(Long instanceId) throws Exception
    {
        FormBak firstFormBak = getFirstStepFormBak(instanceId);
        if (userOnlineInfo.getUserId().equals(firstFormBak.getEditor()))
            changeFormBakEditor(instanceId, Null.Integer, Null.Date);
    }

    /**
     * Writes editor and time onto the first-step backup and saves it. That backup must exist.
     */
    public void changeFormBakEditor(Long instanceId, Integer userId, Date time) throws Exception
    {
        FormBak firstFormBak = getFirstStepFormBak(instanceId);
        firstFormBak.setEditor(userId);
        firstFormBak.setEditTime(time);
        dao.save(firstFormBak);
    }

    /**
     * Returns the locking user's name when another user took the lock less than 600000 ms (10
     * minutes) ago, and null otherwise. A lock taken 4 minutes ago blocks, while one from 11
     * minutes ago does not.
     */
    public String checkPullEditable(Long instanceId) throws Exception
    {
        FormBak firstFormBak = getFirstStepFormBak(instanceId);
        OdFlowInstance odFlowInstance = dao.load(OdFlowInstance.class, instanceId);
        // Instances whose business id matches any configured EoaBusiness skip the lock check
        // entirely.
        boolean fastSign = false;
        if (odFlowInstance != null && eoaBusinesses != null)
        {
            Long count = eoaBusinesses.stream().filter(eoaBusiness -> eoaBusiness.getBusinessId().equals(odFlowInstance.getBusinessId())).count();
            fastSign = count > 0 ? true : false;
        }
        //被编辑时无法处理文件
        if (!fastSign && firstFormBak != null && firstFormBak.getEditor() != null
                && !firstFormBak.getEditor().equals(userOnlineInfo.getUserId())
                && (System.currentTimeMillis() - firstFormBak.getEditTime().getTime() < 10 * 60 * 1000))
            return firstFormBak.getEditorUser().getUserName();
        return null;
    }

    /**
     * Allows push when there is no backup, no editor, or the caller holds the lock. Unlike
     * checkPullEditable no 10-minute expiry applies, so another user's lock blocks until it is
     * reset. userId must be non-null.
     */
    public boolean checkPushEditable(Long instanceId, Integer userId) throws Exception
    {
        FormBak firstFormBak = getFirstStepFormBak(instanceId);
        //editor为空则可以编辑
        if (firstFormBak == null || firstFormBak.getEditor() == null)
            return true;
        //被编辑时无法处理提交和暂存
        if (userId.equals(firstFormBak.getEditor()))
            return true;
        return false;
    }

    public List<FormBak> getLastFormBak(Long instanceId)
    {
        return dao.getLastFormBakList(instanceId, null);
    }

    /**
     * Renders the first template bound to the instance, context and form, filled from the form's
     * text context, and throws NoErrorException when none is bound. Returns null when the template
     * has no content, and retries the rendering once after a logged failure.
     */
    public InputStream createSignForm(Long instanceId, FormContext formContext, String contextName, String formName) throws Exception
    {
        List<Template> templateList = getTemplate(instanceId, contextName, formName);
        //没有模版将不进行保存
        if (CollectionUtils.isEmpty(templateList))
            throw new NoErrorException("BusinessModel not bind Template");
        String path = getTemplatePath(templateList.get(0));
        try
        {
            if (!StringUtils.isNotBlank(path))
                return null;
            return new TemplateInput(path, formContext.getTextContext(), true).getInputStream();
        }
        catch (Exception e)
        {
            //记录日志
            Tools.log(e);
            if (StringUtils.isNotBlank(path))
                //失败时重试一次
                return new TemplateInput(path, formContext.getTextContext(), true).getInputStream();
            else
                return null;
        }
    }

    /**
     * Writes the template to the app path /temp/eoaTemplate/<templateId>.xml. The file is
     * rewritten when missing or older than the template's last change time, and the relative path
     * is returned. A template with no content yields null.
     */
    public String getTemplatePath(Template template) throws Exception
    {
        InputStream content = template.getTemplate();
        //将表达式模版复制到应用程序路径下
        if (content != null)
        {
            String path = "/temp/eoaTemplate/" + template.getTemplateId() + ".xml";
            File file = new File(Tools.getAppPath(path));

            if (!file.exists() || file.lastModified() < template.getLastTime().getTime())
            {
                if (content == null) return null;
                IOUtils.streamToFile(content, file);
            }
            return path;
        }
        return null;
    }

    public List<AnnexBak> getLastAnnexBakList(Long instanceId) throws Exception
    {
        return dao.getAnnexBakListByInstanceId(instanceId);
    }

    /**
     * A blank ext falls back to the configured output type; any other value is returned as is.
     */
    public String getFileType(String ext)
    {
        return StringUtils.isBlank(ext) ? getEoaFileType() : ext;
    }

    /**
     * Defaults to "pdf" when no type is configured.
     */
    public String getEoaFileType()
    {
        if (StringUtils.isEmpty(eoaConfig.getFileType()))
            return "pdf";
        return eoaConfig.getFileType();
    }

    /**
     * Defaults to a fixed-size single-item list holding the output type, so callers should only
     * read it.
     */
    public List<String> getSaveTypeList()
    {
        if (CollectionUtils.isEmpty(eoaConfig.getSaveTypeList()))
            return Arrays.asList(getEoaFileType());
        return eoaConfig.getSaveTypeList();
    }

    /**
     * Copies the backup saved for the given step and context, or the instance's newest backup when
     * there is none, into a new COMMIT backup with source "resetPreStep". The user is both saver
     * and committer, so no extra sign step is added. One of the two lookups must find a backup.
     */
    public FormBak resetToPreStepFormContent(Long instanceId, Long stepId, Integer userId, String contextName,
                                             OfficeDocument document, String formName) throws Exception
    {
        FormBak formBak = dao.getLastFormBakByStepAndInstance(instanceId, stepId, contextName);
        if (formBak == null)
            formBak = dao.getNewFormBakByInstance(instanceId);
        return saveFormBak(formBak.getContent(), null, instanceId, userId, stepId, contextName, document.getDocumentId(),
                userId, SignState.COMMIT, new Date(), "resetPreStep", null, formName, getFileType(formBak.getExt()));
    }


    /**
     * Re-saves the step's latest text sign as a new sign owned by the user, with initTag false; it
     * does nothing if that step has none.
     */
    public void resetToPreStepTextSign(Long instanceId, Long stepId, Integer userId, String contextName,
                                       OfficeDocument document) throws Exception
    {
        DocumentTextSign textSign = dao.getLastDocumentTextSignByStepId(instanceId, stepId, contextName);
        if (textSign != null)
            saveDocumentTextSign(textSign.getContent(), instanceId, userId, stepId,
                    false, contextName, document.getDocumentId(), userId, null, null, getFileType(textSign.getExt()));
    }

    /**
     * For each backup of the instance, looks up the latest backup with the same attachment number
     * for the given step and context and saves it again. Going through saveAnnexBak gives each
     * copy the next orderId.
     */
    public void resetToPreStepAnnexBak(Long instanceId, Long stepId, Integer userId, String contextName,
                                       OfficeDocument document) throws Exception
    {
        List<AnnexBak> annexBakList = getLastAnnexBakList(instanceId);
        if (CollectionUtils.isNotEmpty(annexBakList))
        {
            for (AnnexBak bak : annexBakList)
            {
                AnnexBak annexBak = dao.getLastAnnexBakByStepId(instanceId, stepId, contextName, bak.getAttachmentNo());
                if (annexBak != null)
                    saveAnnexBak(annexBak.getContent(), instanceId, userId, bak.getAttachmentId(), bak.getAttachmentNo(), stepId,
                            false, contextName, document.getDocumentId(), userId, null, getFileType(bak.getExt()));
            }
        }
    }

    /**
     * Restores text, then attachments, then the form to the given step. The document is loaded
     * once for its id, and only the form backup is returned.
     */
    public FormBak resetToPreStepForm(Long instanceId, Long stepId, Integer userId, String contextName, String formName) throws Exception
    {
        OfficeDocument document = getDocument(instanceId, contextName);

        //上一步正文切换为上一步
        resetToPreStepTextSign(instanceId, stepId, userId, contextName, document);
        //上一步附件切换为上一步
        resetToPreStepAnnexBak(instanceId, stepId, userId, contextName, document);
        return resetToPreStepFormContent(instanceId, stepId, userId, contextName, document, formName);
    }

    /**
     * Protected hook that returns the default flow DAO; getSystemFlowDao below is the one used by
     * this class.
     */
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return DefaultSystemFlowDao.getInstance();
    }

    /**
     * Chooses templates by context: default and send use the instance's business with their form
     * types, source uses the source receipt's business, and collect contexts use "collect"
     * templates by department. Unknown contexts return null. Example: "collect_123_send" loses its
     * 8-character prefix to become "123_send", and index 3 gives type "send" for send instance
     * 123.
     */
    public List<Template> getTemplate(Long instanceId, String contextName, String formName) throws Exception
    {
        List<Template> templateList = null;
        OdFlowInstance odFlowInstance = dao.getOdFlowInstanceById(instanceId);
        //收文模版
        if ("default".equals(contextName))
        {
            templateList = dao.getTemplate(odFlowInstance.getBusinessId(), null, FormType.def, null, formName);
        }
        //发文模版
        else if ("send".equals(contextName))
        {
            templateList = dao.getTemplate(odFlowInstance.getBusinessId(), null, FormType.send, null, formName);
        }
        //来源收文模版
        else if ("source".equals(contextName))
        {
            //上级部门收文的上下文信息需要拿默认收文的
            OdFlowInstance receiveOdFlowInstance = flowDao.getOdFlowInstanceByReceiveId(dao.load(Receive.class, odFlowInstance.getReceiveId()).getSourceReceiveId());
            templateList = dao.getTemplate(receiveOdFlowInstance.getBusinessId(), null, FormType.def, null, formName);
        }
        //汇总公文
        else if (StringUtils.isNotBlank(contextName) && contextName.startsWith("collect_"))
        {
            contextName = contextName.substring(8);
            int index = contextName.indexOf('_');
            //汇总多部门公文
            if (index > 0)
            {
                String type = contextName.substring(index + 1);
                if ("send".equals(type))
                {
                    SendFlowInstance sendFlowInstance = flowDao.getSendFlowInstance(Long.valueOf(contextName.substring(0, index)));
                    templateList = dao.getTemplate(null, sendFlowInstance.getSendDeptId(), null, "collect", formName);
                }
            }
            //汇总同部门公文
            else
                templateList = dao.getTemplate(null, odFlowInstance.getDeptId(), null, "collect", formName);
        }
        return templateList;
    }

    /**
     * 获取正文内容
     *
     * @param instance 流程实例
     * @return 正文内容集合
     * @throws Exception 异常
     */
    public List<FormItem> getFormItemList(OdFlowInstance instance, Long stepId) throws Exception
    {
        List<FormItem> pcResult = new ArrayList<>();
        Long instanceId = instance.getInstanceId();
        if (Null.isNull(stepId))
            throw new NoErrorException("stepId不能为空");

        FlowPage flowPage = getPage(stepId);
        //正常正文，一般一个默认收文，发文或来源公文
        List<Template> templateList = getTemplate(instanceId, "default", null);
        if (CollectionUtils.isNotEmpty(templateList))
        {
            for (Template template : templateList)
            {
                FormItem item = new FormItem();
                item.setContextName("default");
                String formName;
                // A template without a form name takes the name of the first page of the step's
                // form.
                if (StringUtils.isEmpty(template.getFormName()))
                    formName = flowPage.getFormContext().getFormData().getPages().get(0).getName();
                else
                    formName = template.getFormName();
                item.setFormName(formName);
                pcResult.add(item);
            }
        }
        //收文，添加来源公文
        if ("receive".equals(flowPage.getFlowTag()))
        {
            SendFlowInstance sendFlowInstance = flowDao.getSendFlowInstance(instanceId);
            //内部收文和本级收文添加发文正文内容
            if (sendFlowInstance != null && sendFlowInstance.isSended() != null && sendFlowInstance.isSended())
            {
                FormItem sendItem = new FormItem();
                sendItem.setContextName("send");
                sendItem.setFormName(flowPage.getFormContext(sendItem.getContextName()).getFormData().getPages().get(0).getName());
                pcResult.add(sendItem);
            }
            //外部收文添加来源收文正文内容
            else
            {
                Receive receiver = flowDao.load(Receive.class, instance.getReceiveId());
                if (!Null.isNull(receiver.getSourceReceiveId()))
                {
                    OdFlowInstance receiveOdFlowInstance = flowDao.getOdFlowInstanceByReceiveId(receiver.getSourceReceiveId());
                    if (receiveOdFlowInstance != null)
                    {
                        FormItem receiveItem = new FormItem();
                        receiveItem.setContextName("source");
                        // The upstream department name is put in front of the page name to tell
                        // source forms apart.
                        receiveItem.setFormName(receiveOdFlowInstance.getDept().getDeptName() +
                                flowPage.getFormContext(receiveItem.getContextName()).getFormData().getPages().get(0).getName());
                        pcResult.add(receiveItem);
                    }
                }
            }
        }
        else if ("collect".equals(flowPage.getFlowTag()))
        {
            // Uses the collect chain reached from this instance's receive id; see
            // getOdFlowInstance.
            List<CollectItem> collectItem = getOdFlowInstance(instance.getReceiveId());
            for (CollectItem collectionItem : collectItem)
            {
                FormItem formItem = new FormItem();
                formItem.setContextName(collectionItem.getContextName());
                formItem.setFormName(collectionItem.getFormDeptName() + ((FormPage) flowPage.getFormContext(collectionItem.getContextName()).getForm().getPages().get(0)).getTitle());
                pcResult.add(formItem);
            }
        }
        List<FormItem> result = new ArrayList<>();
        //判断是否有模版，没有模版则不赋值
        if (CollectionUtils.isNotEmpty(pcResult))
        {
            for (FormItem resultItem : pcResult)
            {
                // Second pass: a context with no templates is dropped, even when it was added
                // above.
                List<Template> templateList1 = getTemplate(instanceId, resultItem.getContextName(), null);
                if (CollectionUtils.isNotEmpty(templateList1))
                {
                    resultItem.setTitle(instance.getDocument().getTitle());
                    resultItem.setStepId(stepId);
                    result.add(resultItem);
                }
            }
        }
        return result;
    }

    /**
     * Builds a new item with the source's read-only flag, step, title and context, and replaces
     * only the form name.
     */
    public FormItem copyFormItem(FormItem socFormItem, String formName)
    {
        FormItem resultItem = new FormItem();
        resultItem.setReadOnly(socFormItem.getReadOnly());
        resultItem.setStepId(socFormItem.getStepId());
        resultItem.setTitle(socFormItem.getTitle());
        resultItem.setContextName(socFormItem.getContextName());
        resultItem.setFormName(formName);
        return resultItem;
    }

    /**
     * Same context dispatch as getTemplate, returning the matching document. A blank context or
     * null id throws NoErrorException. "send" uses the send instance with the same id,
     * "collect_<id>_send" uses send instance <id>, "collect_<id>" uses the current instance's
     * document, and unknown contexts return null.
     */
    public OfficeDocument getDocument(Long instanceId, String contextName) throws Exception
    {
        if (StringUtils.isBlank(contextName) || Null.isNull(instanceId))
            throw new NoErrorException("instanceId or contextName is null");
        OfficeDocument document = null;
        OdFlowInstance odFlowInstance = dao.getOdFlowInstanceById(instanceId);
        if ("default".equals(contextName))
        {
            document = odFlowInstance.getDocument();
        }
        else if ("send".equals(contextName))
        {
            document = flowDao.getSendFlowInstance(instanceId).getDocument();
        }
        else if ("source".equals(contextName))
        {
            //上级部门收文中的来源收文的上下文要拿默认的正文
            OdFlowInstance receiveOdFlowInstance = flowDao.getOdFlowInstanceByReceiveId(dao.load(Receive.class, odFlowInstance.getReceiveId()).getSourceReceiveId());
            document = receiveOdFlowInstance.getDocument();
        }
        else if (StringUtils.isNotBlank(contextName) && contextName.startsWith("collect_"))
        {
            contextName = contextName.substring(8);
            int index = contextName.indexOf('_');
            //汇总多部门公文
            if (index > 0)
            {
                String type = contextName.substring(index + 1);
                if ("send".equals(type))
                {
                    SendFlowInstance sendFlowInstance = flowDao.getSendFlowInstance(Long.valueOf(contextName.substring(0, index)));
                    document = sendFlowInstance.getDocument();
                }
            }
            //汇总同部门公文
            else
                document = odFlowInstance.getDocument();
        }
        return document;
    }

    /**
     * Maps "default" to null and leaves every other name, such as "send", unchanged.
     */
    public static String getFormContextName(String contextName)
    {
        //default上下文返回null
        return "default".equals(contextName) ? null : contextName;
    }


    /**
     * Walks up the collect chain, following each collect instance's receive id while its type is
     * "collect". Each instance adds "collect_<id>", with "collect_<id>_send" before it when it is
     * a receive or inner instance with a sent send flow. Example: A (collect) above B (sent
     * receive) gives collect_A, collect_B_send, collect_B. The loop ends only at a non-collect
     * instance.
     */
    public List<CollectItem> getOdFlowInstance(Long receiveId) throws Exception
    {
        List<OdFlowInstance> collectInstances = new ArrayList<>();
        List<Collect> collectList = new ArrayList<>();
        //迭代获取汇总流程实例
        Collect collect = flowDao.getCollect(receiveId);
        //如果递归获取的是汇总，则是多层发送汇总，否则是单层发文，则直接取最后汇总的多个节点即可
        OdFlowInstance collectInstance = collect.getCollectInstance();
        collectList.add(collect);
        collectInstances.add(collectInstance);
        while ("collect".equals(collectInstance.getType()))
        {
            collect = flowDao.getCollect(collectInstance.getReceiveId());
            collectInstance = collect.getCollectInstance();
            collectInstances.add(collectInstance);
            collectList.add(collect);
        }
        //显示收文或来文正文内容
        List<CollectItem> items = new ArrayList<>();
        for (OdFlowInstance instance : collectInstances)
        {
            Long instanceId = instance.getInstanceId();
            String deptName = instance.getDept().getDeptName();
            if ("receive".equals(instance.getType()) || "inner".equals(instance.getType()))
            {
                SendFlowInstance sendFlowInstance = flowDao.getSendFlowInstance(instance.getInstanceId());
                if (sendFlowInstance != null && sendFlowInstance.isSended() != null && sendFlowInstance.isSended())
                {
                    items.add(new CollectItem("collect_" + instanceId + "_send", deptName));
                }
            }
            items.add(new CollectItem("collect_" + instanceId, deptName));
        }
        return items;
    }

    /**
     * 获取当前步骤对应的流程表单对象
     *
     * @param stepId 流程步骤id
     * @return 流程表单页面
     * @throws Exception 异常
     */
    protected FlowPage getPage(Long stepId) throws Exception
    {
        SystemFlowDao dao = getSystemFlowDao();

        SystemFlowStep flowStep = dao.getFlowStep(stepId);
        SystemFlowInstance flowInstance = dao.getFlowInstance(flowStep.getInstanceId());
        String flowTag = flowInstance.getFlowTag();

        Class<? extends FlowPage> c = getFlowPageClass(flowTag);

        FlowPage flowPage = Tools.getBean(c);
        flowPage.setStepId(stepId);

        return flowPage;
    }

    /**
     * 获取流程表单类
     *
     * @param flowTag 流程标记
     * @return 流程表单类
     * @throws Exception 异常
     */
    protected Class<? extends FlowPage> getFlowPageClass(String flowTag) throws Exception
    {
        return OdFlowService.getFlowPageClass(flowTag);
    }

    protected SystemFlowDao getSystemFlowDao() throws Exception
    {
        return OdSystemFlowDao.getInstance();
    }

    /**
     * 判断流程步骤id对应的节点是否在流程定义的节点表中
     *
     * @param stepId 流程步骤id，判断流程步骤对应的节点是否在eoa的配置节点中
     * @return 判断流程步骤id对应的节点是否在流程定义的节点表中
     * @throws Exception 异常
     */
    public boolean stepInNodeIds(Long stepId) throws Exception
    {
        List<String> noIds = cityDeptConfig.getNodeIds();
        String currentNodeId = getSystemFlowDao().getFlowStep(stepId).getNodeId();
        if (CollectionUtils.isNotEmpty(noIds))
        {
            for (String nodeId : noIds)
            {
                if (nodeId.equals(currentNodeId))
                    return true;
            }
        }
        return false;
    }

    /**
     * 签章追加
     *
     * @param opinionData    表达式参数结果集
     * @param xmlPath 模版地址
     * @return 转换后pdf二进制流
     * @throws Exception 异常
     */
    public Inputable getAddition(Map opinionData, String xmlPath) throws Exception
    {
        if (CollectionUtils.isNotEmpty(opinionData))
        {
            TemplateInput input = new TemplateInput(xmlPath, opinionData, true);
            if ("pdf".equals(getEoaFileType()))
                return wordToPDF(input.getInputStream(), "doc");
            else
                return wordToOFD(input.getInputStream());
        }
        return null;
    }

    /**
     * 删除eoa来源的手写签批表态信息
     *
     * @param formContext 表态信息
     */
    public void getInitData(SystemFormContext formContext) throws Exception
    {
        for (PageData datas : formContext.getFormData().getPages())
        {
            if (datas.isDisplay())
            {
                for (ComponentData data : datas)
                {
                    if (data instanceof ParallelTextData)
                    {
                        List<ParallelTextItem> items = ((ParallelTextData) data).getItems();
                        if (CollectionUtils.isNotEmpty(items))
                        {
                            // Matches are gathered first and removed after the loop, because
                            // removing during iteration would throw
                            // ConcurrentModificationException.
                            List<ParallelTextItem> removeItem = new ArrayList<>();
                            for (ParallelTextItem item : items)
                            {
                                if ("eoa".equals(item.getSource()) && "[已手写签批]".equals(item.getText()))
                                {
                                    removeItem.add(item);
                                }
                            }
                            items.removeAll(removeItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回表态数据
     *
     * @param formContext 表态信息
     * @param minDate 最后保存的时间
     * @return 表态数据
     */
    public Map getOpinionData(SystemFormContext formContext, Date minDate) throws Exception
    {
        for (PageData datas : formContext.getFormData().getPages())
        {
            if (datas.isDisplay())
            {
                List<Map> result = new ArrayList<>();
                for (ComponentData data : datas)
                {
                    if (data instanceof ParallelTextData)
                    {
                        List<ParallelTextItem> items = ((ParallelTextData) data).getItems();
                        if (CollectionUtils.isNotEmpty(items))
                        {
                            Map<String, Object> opinionMap = new HashMap<>();
                            List<Map<String, Object>> unitOpinion = new ArrayList<>();
                            for (ParallelTextItem item : items)
                            {
                                //保存过之后的意见且非eoa来源
                                if (!"eoa".equals(item.getSource()) && minDate.before(item.getTime()))
                                {
                                    Map unitMap = new HashMap();
                                    unitMap.put("opinion", HtmlUtils.clearHtmlTag(item.getText()));
                                    unitMap.put("opinionUser", item.getOperatorName());
                                    // Time is formatted to minute precision as year-month-day
                                    // hour:minute.
                                    unitMap.put("opinionTime", DateUtils.getDateFormat("yyyy-MM-dd HH:mm").format(item.getTime()));
                                    unitOpinion.add(unitMap);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(unitOpinion))
                            {
                                opinionMap.put("opinionName", data.getName());
                                opinionMap.put("opinionList", unitOpinion);
                            }
                            // The map stays empty unless at least one opinion qualified, so
                            // components with no qualifying opinions are not added.
                            if (CollectionUtils.isNotEmpty(opinionMap))
                                result.add(opinionMap);
                        }
                    }
                }
                // Returns on the first page with results, so later pages are not read.
                if (CollectionUtils.isNotEmpty(result))
                {
                    Map resultMap = new HashMap();
                    resultMap.put("componentData", result);
                    return resultMap;
                }
            }
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * ipad发起流程
     *
     * @return 下个节点名称
     * @throws Exception 异常
     */
    public Map<String, Object> iPadInitiateProcess() throws Exception
    {
        EoaBusiness eoaBusiness = getCurrentBusiness(userOnlineInfo.getDeptId(1));
        AppFlowContext appFlowContext = AppFlowContext.create();
        appFlowContext.setBusinessId(eoaBusiness.getBusinessId());
        BusinessContext businessContext = new BusinessContext();
        UserInfo userInfo = new UserInfo(userOnlineInfo.getUserId(), userOnlineInfo.getDeptId());
        businessContext.setUser(userInfo);
        businessContext.setBusinessDeptId(userOnlineInfo.getDeptId());
        appFlowContext.setBusinessContext(businessContext);
        appFlowContext.start();

        //下一个节点名称
        HashMap<String, Object> map = new HashMap<>();
        map.put("nodeName", Optional.ofNullable(eoaBusiness).map(business -> business.getNodeId()).orElse(""));
        map.put("actionId", Optional.ofNullable(eoaBusiness).map(business -> business.getActionId()).orElse(""));
        map.put("stepId", appFlowContext.getStepId().toString());
        return map;
    }

    /**
     * 判断正文是否可以转换pdf
     *
     * @param text 正文
     * @return true-可以转换  false-不可以转换
     */
    public boolean canTransform(DocumentText text) throws Exception
    {
        InputStream textInputStream = text.getTextBody();
        if (textInputStream == null)
            textInputStream = text.getOtherFile();

        boolean hasTextContent = textInputStream == null ? false : textInputStream.available() == 0 ? false : true;
        boolean turnPdf = false;
        if ("pdf".equals(getEoaFileType()))
            turnPdf = "txt".equals(IOUtils.getExtName(text.getOtherFileName())) || "txt".equals(text.getType());
        String extName = text.getType();
        if (StringUtils.isBlank(extName))
        {
            extName = IOUtils.getExtName(text.getOtherFileName());
        }
        return (canTransform(extName) || turnPdf) && hasTextContent;
    }

    /**
     * 判断文件类型是否可以转换pdf
     *
     * @param extName 文件后缀类型
     * @return true-可以转换  false-不可以转换
     */
    public boolean canTransform(String extName)
    {
        return isWord(extName) || getEoaFileType().contains(extName);
    }

    /**
     * Order matters: the approval file is saved on the step's page first, then receivers are built
     * for the current department's business and the page is sent with that business's action id.
     */
    public void iPadSendProcess(EoaApprovalFile eoaApprovalFile) throws Exception
    {
        //1.保存下文件
        EoaArcFlowPage flowPage = Tools.getBean(EoaArcFlowPage.class);
        flowPage.setStepId(eoaApprovalFile.getStepId());
        flowPage.setEoaApprovalFile(eoaApprovalFile);
        flowPage.save();

        //2.流转
        EoaBusiness eoaBusiness = getCurrentBusiness(userOnlineInfo.getDeptId(1));
        List<NodeReceiverSelect> nodeReceiverSelects = createNodeReceiverSelects(eoaApprovalFile, eoaBusiness);

        flowPage.send(nodeReceiverSelects, Optional.ofNullable(eoaBusiness).map(business -> business.getActionId()).orElse(""));
    }

    /**
     * Builds one receiver per user-department entry, on the business's node and carrying the
     * entry's deptId as a property. A user id such as "abc~42" keeps only the part after the last
     * "~", giving 42. An entry that fails to parse or load is logged and skipped, and the rest
     * continue.
     */
    public List<NodeReceiverSelect> createNodeReceiverSelects(EoaApprovalFile eoaApprovalFile, EoaBusiness eoaBusiness)
    {
        List<EoaUserDept> userDeptList = eoaApprovalFile.getUserDeptList();
        List<NodeReceiverSelect> nodeReceiverSelects = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(userDeptList))
        {
            userDeptList.forEach(userDept ->
            {
                try
                {
                    //存在人员id中存在~的情况  只取后面的人员id
                    Integer index = userDept.getUserId().lastIndexOf("~");
                    String userIds = index > -1 ? userDept.getUserId().substring(index + 1) : userDept.getUserId();
                    Integer userId = Integer.valueOf(userIds);
                    User approvalUser = getSystemFlowDao().load(User.class, userId);
                    NodeReceiverSelect nodeReceiverSelect = new NodeReceiverSelect();
                    nodeReceiverSelect.setNodeId(Optional.ofNullable(eoaBusiness).map(business -> business.getNodeId()).orElse(""));
                    nodeReceiverSelect.setReceiver(Optional.ofNullable(approvalUser).map(user -> user.getUserId().toString()).orElse(""));
                    nodeReceiverSelect.setReceiverName(Optional.ofNullable(approvalUser).map(user -> user.getUserName()).orElse(""));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("deptId", userDept.getDeptId());
                    nodeReceiverSelect.setProperties(map);
                    nodeReceiverSelects.add(nodeReceiverSelect);
                }
                catch (Exception e)
                {
                    Tools.log(e);
                }
            });
        }
        return nodeReceiverSelects;
    }

    /**
     * Returns the first business whose model's department equals deptId. If none matches, it
     * returns the last one whose model is in department 1. Example: X (dept 5) and Y (dept 1);
     * deptId 5 gives X and 9 gives Y. Any exception is logged and gives null.
     */
    public EoaBusiness getCurrentBusiness(Integer deptId)
    {
        try
        {
            EoaBusiness defaultEoaBusiness = null;
            for (EoaBusiness eoaBusiness : eoaBusinesses)
            {
                BusinessModel businessModel = dao.load(BusinessModel.class, eoaBusiness.getBusinessId());
                if (businessModel != null && deptId.equals(businessModel.getDeptId()))
                {
                    return eoaBusiness;
                }
                //获取默认的一个
                if (businessModel.getDeptId().equals(1))
                {
                    defaultEoaBusiness = eoaBusiness;
                }
            }
            return defaultEoaBusiness;
        }
        catch (Exception e)
        {
            Tools.log(e);
            return null;
        }
    }

    /**
     * Reads a comma-separated phone list from the message resources. Messages go out only when the
     * value splits into two or more numbers, and then each number gets one.
     */
    public void sendErrorMsg()
    {
        String phones = Tools.getMessage("ods.eoa.transform.errorMsg.phone");

        if (StringUtils.isNotBlank(phones) && phones.split(",").length > 1)
        {
            String[] phoneArr = phones.split(",");

            for (String phone : phoneArr)
            {
                sendSmsToPhone(phone);
            }
        }
    }

    /**
     * Sends the current errMsg to one phone through the "sms" method.
     */
    public void sendSmsToPhone(String phone)
    {
        Message message = new Message();
        message.setMessage(errMsg);
        message.setPhone(phone);
        message.setMethods("sms");
        message.send();
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }
}
