/*
 * Adds the document flow layer on top of the platform flow page. The document flow instance is
 * loaded from the instance id on first use and cached. Its document, query row and step query rows
 * are kept in line with the page as it saves, sends, ends or stops. Saving goes through
 * saveOdData, which copies the writable form fields onto the document and then carries the title,
 * send number and text words to the instance and its query row. Ending closes the instance, ends
 * the receive it handles and archives the document. The page also serves the document's text and
 * attachments, print templates and printed forms, and the next nodes of a macro flow.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.print.PrintService;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.flow.FlowComponent;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.template.TemplateInput;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.ext.TextExtractors;
import net.cyan.commons.util.HtmlUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.NodeReceiver;

/**
 * 公文流程的页面：在流程页面之外维护公文流程实例和公文，提供打印和公文流程组件
 */
public class OdFlowPage extends FlowPage implements OdFlowContext
{
    /**
     * Gives access to the document flow DAO through getDao, which every store and lookup on this
     * page goes through.
     */
    @Inject
    @NotSerialized
    private OdFlowService service;

    @Inject
    @NotSerialized
    private PrintService printService;

    @Inject
    @NotSerialized
    private AttachmentDao attachmentDao;

    /**
     * Filled by getOdFlowInstance on first use and reused after that; it is marked not to be
     * serialized with the rest of the page.
     */
    @NotSerialized
    private OdFlowInstance odFlowInstance;

    /**
     * 终止时是否作为办结
     */
    private boolean endWhenStop;

    /**
     * The template used by downFormPrint(boolean); together with the format it picks the file
     * /ods/print/template/<id>.<format>.
     */
    private Integer printTemplateId;

    /**
     * 打印的表单，def为流程的表单
     */
    private String printFormName;

    /**
     * 打印的格式，如doc、pdf
     */
    private String printFormat;

    @Override
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        // Steps and instances are read and written through the same shared DAO singleton that
        // OdFlowStartContext and OdFlowService use, so the page sees the rows they create.
        return OdSystemFlowDao.getInstance();
    }

    public OdFlowService getService()
    {
        return service;
    }

    public OdFlowDao getDao()
    {
        return service.getDao();
    }

    @Override
    public OdFlowPage getFlowPage()
    {
        return this;
    }

    public OdFlowInstance getOdFlowInstance() throws Exception
    {
        // A null result is not cached, so every call looks the instance up again until one exists.
        if (odFlowInstance == null)
            odFlowInstance = getDao().getOdFlowInstance(getInstanceId());

        return odFlowInstance;
    }

    public OfficeDocument getDocument() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        // Null when there is no instance; saveOdData, archive, documentFiles and downText all
        // treat that as having no document.
        return instance == null ? null : instance.getDocument();
    }

    public boolean isEndWhenStop()
    {
        return endWhenStop;
    }

    public void setEndWhenStop(boolean endWhenStop)
    {
        this.endWhenStop = endWhenStop;
    }

    public Integer getPrintTemplateId()
    {
        return printTemplateId;
    }

    public void setPrintTemplateId(Integer printTemplateId)
    {
        this.printTemplateId = printTemplateId;
    }

    public String getPrintFormName()
    {
        return printFormName;
    }

    public void setPrintFormName(String printFormName)
    {
        this.printFormName = printFormName;
    }

    public String getPrintFormat()
    {
        return printFormat;
    }

    public void setPrintFormat(String printFormat)
    {
        this.printFormat = printFormat;
    }

    /**
     * The name of the step's own node, whatever an extension shows instead.
     */
    public String getNodeName0() throws Exception
    {
        return getFlowContext().getStep().getNodeName();
    }

    /**
     * The document flow components among the page's components.
     */
    public List<OdFlowComponent> getOdFlowComponents() throws Exception
    {
        List<OdFlowComponent> components = new ArrayList<OdFlowComponent>();
        for (FlowComponent<?> component : getComponents())
        {
            // Components of other kinds are skipped; the rest keep the order getComponents gives.
            if (component instanceof OdFlowComponent)
                components.add((OdFlowComponent) component);
        }

        return components;
    }

    /**
     * The form bodies the components link to the page.
     */
    public List<FormBodyItem> getFormBodyItems() throws Exception
    {
        List<FormBodyItem> items = new ArrayList<FormBodyItem>();
        for (OdFlowComponent component : getOdFlowComponents())
        {
            if (component instanceof LinkFormBodyFlowComponent)
            {
                List<FormBodyItem> componentItems = ((LinkFormBodyFlowComponent) component).getFormBodyItems(this);
                // A component may return null, which counts as no items.
                if (componentItems != null)
                    items.addAll(componentItems);
            }
        }

        return items;
    }

    /**
     * The send form ("send") is the body of the instance's send flow; other names are asked of
     * the extensions.
     */
    @Override
    protected Long getFormBodyId(String name) throws Exception
    {
        // When there is no send flow instance, or it has no body id, the name "send" falls through
        // to the superclass like any other name.
        if ("send".equals(name))
        {
            SendFlowInstance sendFlowInstance = getDao().getSendFlowInstance(getInstanceId());
            if (sendFlowInstance != null && sendFlowInstance.getBodyId() != null)
                return sendFlowInstance.getBodyId();
        }

        return super.getFormBodyId(name);
    }

    /**
     * The scripts the components need, as a script that imports each of them.
     */
    public String getJavascripts() throws Exception
    {
        StringBuilder buffer = new StringBuilder();
        for (FlowComponent<?> component : getComponents())
        {
            String jsFile = component.getJsFile();
            if (!StringUtils.isEmpty(jsFile))
                buffer.append("Cyan.importJs(\"").append(jsFile).append("\");\n");
        }

        // Null, not an empty string, when no component has a script. For example, components with
        // the files a.js and b.js give two lines: Cyan.importJs("a.js"); and
        // Cyan.importJs("b.js");.
        return buffer.length() == 0 ? null : buffer.toString();
    }

    /**
     * The form's fields that the document carries: its title, number, secret level and priority.
     */
    private static final String[][] DOCUMENT_FIELDS = {{"标题", "title"}, {"文号", "sendNumber"},
            {"密级", "secret"}, {"紧急程度", "priority"}};

    /**
     * Stores the document flow's own data: the document takes the form's title, number, secret
     * level and priority, and the instance and its query row follow the document. A received
     * document stays as its sender sent it: the receive flow's registration (its title and number)
     * is kept on its own instance and query row.
     */
    protected void saveOdData() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        OfficeDocument document = getDocument();
        if (instance == null || document == null)
            return;

        // For a received document (one with a receive id) the form values go onto a throwaway
        // OfficeDocument, so the stored document keeps the sender's fields. Only that object's
        // title and send number are used further down.
        OfficeDocument data = instance.getReceiveId() == null ? document : new OfficeDocument();
        // the document is stored as the components left it too (e.g. the receipt they made for it)
        SystemFormContext formContext = getFormContext();
        if (formContext != null && formContext.getFormData() != null)
        {
            for (String[] field : DOCUMENT_FIELDS)
            {
                String value = formContext.getFormData().getString(field[0]);
                // Only non-null values of fields the step may write are copied. A field the step
                // cannot edit keeps the document's stored value even when the form holds one.
                if (value != null && formContext.isWritable("main." + field[0]))
                    net.cyan.commons.util.BeanUtils.setValue(data, field[1], value);
            }
        }
        // The title text (title with HTML tags removed) and the last time are refreshed only on
        // the real document; the throwaway object is never stored.
        if (data == document)
        {
            document.setTitleText(HtmlUtils.clearHtmlTag(document.getTitle()));
            document.setLastTime(new Date());
        }
        // This runs for a received document too, although none of its fields were changed above.
        getDao().update(document);

        // Falls back to the instance title when no title came from the form. For example, a
        // received document whose title field is not writable keeps its registered instance title.
        String title = data.getTitle() == null ? instance.getTitle() : data.getTitle();
        // The instance and the page title are updated only when the title actually changed.
        if (title != null && !title.equals(instance.getTitle()))
        {
            instance.setTitle(title);
            getDao().update(instance);
            setTitle(title);
        }

        OdFlowInstanceQ instanceQ = getDao().get(OdFlowInstanceQ.class, instance.getInstanceId());
        if (instanceQ != null)
        {
            instanceQ.setTitle(title);
            instanceQ.setTitleText(HtmlUtils.clearHtmlTag(title));
            // For a received document the send number is overwritten only when the form supplied
            // one, so a missing value does not erase the registered number.
            if (data == document || data.getSendNumber() != null)
                instanceQ.setSendNumber(data.getSendNumber());
            instanceQ.setDocumentId(document.getDocumentId());
            // The text's words are copied so the query row can be searched by them; with no text,
            // the old content stays.
            if (document.getText() != null)
                instanceQ.setTextContent(document.getText().getTextContent());
            getDao().update(instanceQ);
        }
    }

    /**
     * After sending, the query rows of the steps show the new steps to their receivers.
     */
    @Override
    protected Object sendTo(Map<String, List<List<NodeReceiver>>> receiverMap, String actionId) throws Exception
    {
        Object result = super.sendTo(receiverMap, actionId);
        // The step rows are rebuilt after super.sendTo, so that the new steps it created are
        // included.
        refreshStepQ();
        return result;
    }

    private OfficeDocument getEditableDocument() throws Exception
    {
        OfficeDocument document = getDocument();
        // Both upload services call this, so a missing document or a page that is not editable
        // stops an upload with this message key.
        if (document == null || !isEditable())
            throw new NoErrorException("ods.flow.documentNotEditable");

        return document;
    }

    /**
     * Stores an uploaded file as the document's text, its type taken from the file's extension.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void uploadText(InputFile file) throws Exception
    {
        OfficeDocument document = getEditableDocument();
        if (file == null || file.getInputable() == null)
            throw new NoErrorException("请选择正文文件");

        byte[] bytes;
        try (java.io.InputStream in = file.getInputStream())
        {
            // The whole file is read into memory because the bytes are used twice: as the stored
            // body and for text extraction, each through its own stream.
            bytes = in.readAllBytes();
        }
        String name = file.getName() == null ? "" : file.getName();
        // The type is the text after the last dot, in lower case. For example, "Report.DOCX" gives
        // "docx", a name with no dot or a missing name gives "doc", and "a." gives an empty type.
        String type = name.lastIndexOf('.') < 0 ? "doc" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();

        DocumentText text = new DocumentText();
        text.setDocumentId(document.getDocumentId());
        text.setType(type);
        text.setTextBody(new ByteArrayInputStream(bytes));
        text.setFileSize((long) bytes.length);
        text.setLastTime(new Date());
        try
        {
            text.setTextContent(TextExtractors.extract(new ByteArrayInputStream(bytes), type));
        }
        catch (Exception ex)
        {
            // a text that cannot be read is kept without its words
        }
        // A new text row is added on each upload. The document is then pointed at it through
        // textId, which is read after add.
        getDao().add(text);

        document.setTextId(text.getTextId());
        getDao().update(document);
        // The query row then picks up the new text's words.
        saveOdData();
    }

    /**
     * The document's text as a file.
     */
    @Service
    public InputFile downText() throws Exception
    {
        OfficeDocument document = getDocument();
        // Both a missing document and a document with no text id end in the noText error below.
        DocumentText text = document == null || document.getTextId() == null ? null :
                getDao().get(DocumentText.class, document.getTextId());
        if (text == null)
            throw new NoErrorException("ods.document.noText");

        String title = document.getTitle() == null ? "正文" : document.getTitle();
        // The file is named from the title and the stored type, so "Notice" with type "pdf" gives
        // "Notice.pdf"; an untitled document gets "正文" as its name.
        return new InputFile(text.getTextBody(), title + "." + text.getType());
    }

    /**
     * Adds uploaded files to the document's attachments.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void uploadAttachments(InputFile[] files) throws Exception
    {
        OfficeDocument document = getEditableDocument();
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (files != null)
        {
            for (InputFile file : files)
            {
                // Empty entries are skipped; when every entry is empty, nothing is saved.
                if (file == null || file.getInputable() == null)
                    continue;

                Attachment attachment = new Attachment();
                attachment.setAttachmentName(file.getName());
                attachment.setFileName(file.getName());
                attachment.setInputable(file.getInputable());
                attachment.setUserId(getUserId());
                attachment.setDeptId(getBusinessDeptId());
                attachment.setTag("od");
                attachments.add(attachment);
            }
        }

        if (!attachments.isEmpty())
        {
            // The document's current attachment group id (null before the first upload) is passed
            // in, and the returned id is the group now holding the files. The document is updated
            // only when that id differs, for example on the first upload.
            Long attachmentId = attachmentDao.save(document.getAttachmentId(), attachments);
            if (!attachmentId.equals(document.getAttachmentId()))
            {
                document.setAttachmentId(attachmentId);
                getDao().update(document);
            }
        }
    }

    /**
     * The document's text and attachments for the page: the text's type and each attachment's
     * name and download address.
     */
    @Service
    @ObjectResult
    public Map<String, Object> documentFiles() throws Exception
    {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        OfficeDocument document = getDocument();
        // Returns an empty map rather than null when there is no document.
        if (document == null)
            return result;

        DocumentText text = document.getTextId() == null ? null : getDao().get(DocumentText.class,
                document.getTextId());
        result.put("text", text == null ? null : text.getType());
        List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        if (document.getAttachmentId() != null)
        {
            for (Attachment attachment : attachmentDao.getAttachments(document.getAttachmentId()))
            {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("name", attachment.getAttachmentName());
                // The download address is made from the attachment's encoded id and its number
                // within the group.
                map.put("url", "/attachment/" + attachment.getEncodedId() + "/" + attachment.getAttachmentNo());
                attachments.add(map);
            }
        }
        result.put("attachments", attachments);
        result.put("receiptId", document.getReceiptId());
        // This is null except on a receive page whose department has a receipt to fill in.
        result.put("receiptFillUrl", getReceiptFillUrl(document));

        return result;
    }

    /**
     * Where the department of a received document fills in the receipt sent with it; null when
     * the department has none to fill in.
     */
    private String getReceiptFillUrl(OfficeDocument document) throws Exception
    {
        // Only a ReceiveFlowPage whose document carries a receipt id goes on.
        if (!(this instanceof ReceiveFlowPage) || document.getReceiptId() == null)
            return null;

        com.jalderia.ods.receipt.Receipt receipt = getDao().get(com.jalderia.ods.receipt.Receipt.class,
                document.getReceiptId());
        com.jalderia.ods.receipt.ReceiptComponent component = receipt == null ? null :
                com.jalderia.ods.receipt.ReceiptComponents.getComponent(receipt.getType());
        // Both a component for the receipt's type and a ReceiptDept row, keyed by the receipt id
        // and the page's business department, are needed.
        if (component == null || getDao().get(com.jalderia.ods.receipt.ReceiptDept.class, receipt.getReceiptId(),
                getBusinessDeptId()) == null)
            return null;

        return component.getFillUrl(receipt, getBusinessDeptId(), false);
    }

    /**
     * The document takes the form's data before the extensions save theirs (the macro instance its title), and is
     * stored again after them.
     */
    @Override
    public void save() throws Exception
    {
        super.save();
        saveOdData();
    }

    /**
     * Only saveOdData runs here; super.saveFormData is not called.
     */
    @Override
    protected void saveFormData() throws Exception
    {
        saveOdData();
    }

    /**
     * Ends the flow: the instance is closed, the receive it handles is ended, and the document is
     * archived.
     */
    @Override
    public void end() throws Exception
    {
        super.end();
        // The instance is closed after super.end. When there is no instance, the receive and
        // archive steps are skipped.
        OdFlowInstance instance = closeOdFlowInstance(OdFlowInstanceState.closed);
        if (instance != null)
        {
            endReceive(instance);
            archive(instance);
        }
    }

    private void endReceive(OdFlowInstance instance) throws Exception
    {
        com.jalderia.ods.exchange.ReceiveBase receiveBase = instance.getReceiveId() == null ? null :
                getDao().getReceiveBase(instance.getReceiveId());
        // Only a receive whose state comes before end (by ordinal) is moved to end, so one that
        // has already ended keeps its end time.
        if (receiveBase != null && receiveBase.getState().ordinal() < com.jalderia.ods.exchange.ReceiveState.end
                .ordinal())
        {
            receiveBase.setState(com.jalderia.ods.exchange.ReceiveState.end);
            // This is the end time that closeOdFlowInstance has just set on the instance.
            receiveBase.setEndTime(instance.getEndTime());
            getDao().update(receiveBase);

            // a collect is answered when its flow ends
            com.jalderia.ods.exchange.Collect collect = getDao().get(com.jalderia.ods.exchange.Collect.class,
                    receiveBase.getReceiveId());
            // The collect is looked up by the receive's id, and its end time is set only once.
            if (collect != null && collect.getEndTime() == null)
            {
                collect.setEndTime(instance.getEndTime());
                getDao().update(collect);
            }
        }
    }

    /**
     * The ended document becomes an archive of its department, waiting in the department's open
     * archive sync (one is started when there is none) to be sent to the archive system.
     */
    protected void archive(OdFlowInstance instance) throws Exception
    {
        OfficeDocument document = getDocument();
        // No archive is made without a document, without a system flow instance, or for a test
        // instance.
        if (document == null || getSystemFlowInstance() == null || getSystemFlowInstance().isTest())
            return;

        com.jalderia.ods.archive.Archive archive = new com.jalderia.ods.archive.Archive();
        archive.setDocumentId(document.getDocumentId());
        archive.setInstanceId(instance.getInstanceId());
        archive.setDeptId(instance.getDeptId());
        // The instance title is preferred, which for a received document is its registered title.
        archive.setTitle(instance.getTitle() == null ? document.getTitle() : instance.getTitle());
        archive.setSendNumber(document.getSendNumber());
        archive.setAuthor(instance.getDept() == null ? null : instance.getDept().getDeptName());
        archive.setDocTime(document.getCreateTime());
        archive.setArchiveTime(new Date());
        getDao().add(archive);

        // Picks the department's newest sync that has not started and is not yet synced; a null
        // syned value counts as not synced.
        com.jalderia.ods.archive.ArchiveSyn syn = getDao().oqlQueryFirst("select s from ArchiveSyn s where " +
                "s.deptId=:1 and s.startTime is null and (s.syned is null or s.syned=false) order by s.synId desc",
                instance.getDeptId());
        // A new sync is added before the item is built, so that its id is available for the item.
        if (syn == null)
        {
            syn = new com.jalderia.ods.archive.ArchiveSyn();
            syn.setDeptId(instance.getDeptId());
            syn.setUserId(getUserId());
            syn.setCreateTime(new Date());
            syn.setSyned(false);
            getDao().add(syn);
        }

        com.jalderia.ods.archive.ArchiveSynItem item = new com.jalderia.ods.archive.ArchiveSynItem();
        item.setSynId(syn.getSynId());
        item.setArchiveId(archive.getArchiveId());
        item.setSyned(false);
        getDao().add(item);
    }

    /**
     * Stops the flow; it counts as ended when endWhenStop is set, else as stopped, and the
     * components are told.
     */
    @Override
    public void stop() throws Exception
    {
        super.stop();
        // With endWhenStop set, the instance is recorded as closed (the same as ending); otherwise
        // it is recorded as stoped.
        OdFlowInstance instance = closeOdFlowInstance(endWhenStop ? OdFlowInstanceState.closed : OdFlowInstanceState.stoped);
        if (instance != null)
        {
            // Components are told only when an instance exists, and only after it and its query
            // row have been closed.
            for (OdFlowComponent component : getOdFlowComponents())
                component.stopFlow(instance);
        }
    }

    private OdFlowInstance closeOdFlowInstance(OdFlowInstanceState state) throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        if (instance != null)
        {
            instance.setState(state);
            // The instance and its query row get the same state and end time.
            instance.setEndTime(new Date());
            getDao().update(instance);

            OdFlowInstanceQ instanceQ = getDao().get(OdFlowInstanceQ.class, instance.getInstanceId());
            if (instanceQ != null)
            {
                instanceQ.setState(state);
                instanceQ.setEndTime(instance.getEndTime());
                getDao().update(instanceQ);
            }

            // The step query rows are rebuilt once the instance is closed.
            refreshStepQ();
        }

        return instance;
    }

    /**
     * Rebuilds the query rows of the instance's steps.
     */
    public void refreshStepQ() throws Exception
    {
        ((OdSystemFlowDao) getSystemFlowDao()).refreshStepQ(getInstanceId());
    }

    /**
     * The print templates of the instance's business for its department.
     */
    public List<PrintInfo> getPrintTemplates() throws Exception
    {
        List<PrintInfo> result = new ArrayList<PrintInfo>();
        OdFlowInstance instance = getOdFlowInstance();
        // Returns an empty list when the instance, its business or the business type is missing.
        if (instance == null || instance.getBusiness() == null || instance.getBusiness().getType() == null)
            return result;

        List<PrintTemplate> templates = printService.getPrintTemplates(instance.getBusinessId(), instance.getDeptId(),
                instance.getBusiness().getType().getType());
        if (templates != null)
        {
            for (PrintTemplate template : templates)
            {
                PrintInfo printInfo = new PrintInfo(template, template.getShowName(),
                        template.getFormType() == null ? "def" : template.getFormType().toString());
                // Templates whose form is not on the page are left out.
                if (accept(printInfo))
                    result.add(printInfo);
            }
        }

        return result;
    }

    /**
     * Whether the page has the form the print info prints.
     */
    public boolean accept(PrintInfo printInfo) throws Exception
    {
        return getPrintFormContext(printInfo.getFormName()) != null;
    }

    private SystemFormContext getPrintFormContext(String formName) throws Exception
    {
        // An empty name or "def" means the page's default form context.
        if (StringUtils.isEmpty(formName) || "def".equals(formName))
            return getFormContext();

        return getFormContext(formName);
    }

    public InputFile downFormPrint(boolean saveBefore) throws Exception
    {
        // Uses the page's printTemplateId and printFormat fields.
        return downFormPrint(printTemplateId, printFormat, saveBefore);
    }

    /**
     * The print of the page's print form with a template: the template file filled with the
     * form's values. The page is saved first when asked.
     */
    public InputFile downFormPrint(Integer templateId, String format, boolean saveBefore) throws Exception
    {
        // Saves only when asked, when the page is not read-only and when getState() is below 2.
        if (saveBefore && !isReadOnly() && getState() < 2)
            save();

        // The form comes from the printFormName field, not from the template. Null is returned
        // when the page lacks that form.
        SystemFormContext formContext = getPrintFormContext(printFormName);
        if (formContext == null)
            return null;

        // The format is the argument first, then printFormat, then "doc".
        if (StringUtils.isEmpty(format))
            format = StringUtils.isEmpty(printFormat) ? "doc" : printFormat;

        Map<String, Object> values = formContext.getTextContext();
        TemplateInput input = new TemplateInput(getPrintTemplatePath(templateId, format), values, true);

        String title = getTitle();
        // The file is named after the page title plus the format, or "print.<format>" when there
        // is no title, for example "print.pdf".
        return new InputFile(input.getInputStream(), (title == null ? "print" : title) + "." + format);
    }

    /**
     * The template files are kept by template id and format under /ods/print/template.
     */
    protected String getPrintTemplatePath(Integer templateId, String format)
    {
        // For example, id 12 with format "doc" gives "/ods/print/template/12.doc"; a null id gives
        // "null.doc".
        return "/ods/print/template/" + templateId + "." + format;
    }

    /**
     * The next nodes of the parallel macro flow the document belongs to (for its page script's
     * send), each with the departments that can be chosen; none when it belongs to none.
     */
    @Service
    @ObjectResult
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> macroNodes() throws Exception
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (com.jalderia.platform.flow.FlowExtension<?> extension : getExtensions())
        {
            // Only macro flow extensions add entries; each may add several.
            if (!(extension instanceof com.jalderia.ods.macro.MacroFlowExtension))
                continue;

            net.cyan.valmiki.flow.FlowContext macro =
                    ((com.jalderia.ods.macro.MacroFlowExtension) extension).getMacroFlowContext();
            net.cyan.valmiki.flow.FlowNode node = macro.getNode();
            List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
            // The same list of departments with state 0, ordered by orderId and then deptId, is
            // attached to every next node of this extension.
            for (com.jalderia.platform.organ.Dept dept : getDao().<com.jalderia.platform.organ.Dept>oqlQuery(
                    "select d from Dept d where d.state=0 order by d.orderId, d.deptId"))
            {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("deptId", dept.getDeptId());
                map.put("deptName", dept.getDeptName());
                depts.add(map);
            }
            // When there is no current node or it has no next ids, this extension adds nothing.
            for (String nodeId : node == null || node.getNextNodeIds() == null ? new ArrayList<String>() :
                    node.getNextNodeIds())
            {
                net.cyan.valmiki.flow.FlowNode next = macro.getFlow().getNode(nodeId);
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("nodeId", nodeId);
                // Falls back to the node id when the macro flow has no node by that id.
                map.put("nodeName", next == null ? nodeId : next.getNodeName());
                map.put("depts", depts);
                result.add(map);
            }
        }

        return result;
    }
}
