/*
 * Serves the print draft of a document at its macro flow node. Request values odInstanceId,
 * stepId, templateId, text, format and show are set through setters. Lazily cached lookups then
 * resolve the flow instance, the macro node, the stored print content and the print template. A
 * download returns the stored content, or a freshly generated doc draft from the flow page for the
 * instance's type. Saving stores the uploaded content and adds a backup row each time. Converting
 * turns the upload into another format with OfficeUtils and stores the result. Each lookup caches
 * its first result, so templateId must be set before getPrintContent or getPrintTemplate is first
 * called.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.commons.FileUploadService;
import com.jalderia.platform.commons.Tools;

import java.util.Date;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.PageClass;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.io.CacheData;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.nest.annotation.Inject;

/**
 * 宏公文打印页面
 */
@Service
public class MacroPrintPage
{
    /**
     * Supplies every lookup used here (instance, macro node, content, template, backups) and
     * persists content and backups.
     */
    @Inject
    private MacroPrintDao dao;

    /**
     * 公文流转实例的id
     */
    private Long odInstanceId;

    /**
     * 正在处理的stepId
     */
    private Long stepId;

    /**
     * 打印模板Id
     */
    private Integer templateId;

    /**
     * 公文流转实例
     */
    private OdFlowInstance odFlowInstance;

    /**
     * 此公文所在的宏流转节点
     */
    private MacroNode macroNode;

    /**
     * 打印正文
     */
    private MacroPrintContent printContent;

    /**
     * 打印模板
     */
    private PrintTemplate printTemplate;

    /**
     * 打印模版标题
     */
    private String title;

    /**
     * 打印内容是否可编辑
     */
    private boolean editable;

    /**
     * 是否重新编辑
     */
    private boolean resetable;

    /**
     * 上传打印内容
     */
    private InputFile text;

    /**
     * 当前正在编辑的打印内容格式
     */
    private String format;

    /**
     * 是否正在阅读打印稿
     */
    private boolean show;

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

    public Integer getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(Integer templateId)
    {
        this.templateId = templateId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isResetable()
    {
        return resetable;
    }

    public void setResetable(boolean resetable)
    {
        this.resetable = resetable;
    }

    public InputFile getText()
    {
        return text;
    }

    public void setText(InputFile text)
    {
        this.text = text;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getFormat() throws Exception
    {
        return format;
    }

    /**
     * The file name is the template's display name, with no extension; the template is resolved
     * and cached on first use.
     */
    public String getFileName() throws Exception
    {
        return getPrintTemplate().getShowName();
    }

    public boolean isShow()
    {
        return show;
    }

    public void setShow(boolean show)
    {
        this.show = show;
    }

    /**
     * 根据odInstanceId找到此公文所对应的流转实例
     * @return  此公文所对应的流转实例
     * @throws Exception    如果出现异常
     */
    protected OdFlowInstance getOdFlowInstance() throws Exception
    {
        // Loaded once per page object; later calls return the cached instance even if odInstanceId
        // is changed afterwards.
        if(odFlowInstance == null)
            odFlowInstance = dao.getOdFlowInstance(odInstanceId);

        return odFlowInstance;
    }

    /**
     * 根据公文流转实例找到此实例所对应的宏流转节点
     * @return  公文流转实例所对应的宏流转节点
     * @throws Exception    如果出现异常
     */
    protected MacroNode getMacroNode() throws Exception
    {
        // Looks up the node by the flow instance's own id first. Only if that finds nothing and
        // the instance has a receiveId does it look up the node linked to that receive record. For
        // example, an instance with no direct node but receiveId 42 gets the node from
        // getMacroNodeForReceive(42). If both miss, the field stays null and the lookup repeats on
        // the next call.
        if(macroNode == null)
        {
            OdFlowInstance odFlowInstance = getOdFlowInstance();
            macroNode = dao.getMacroNodeForOdInstance(odFlowInstance.getInstanceId());
            if(macroNode == null)
            {
                Long receiveId = odFlowInstance.getReceiveId();
                if(receiveId != null)
                    macroNode = dao.getMacroNodeForReceive(receiveId);
            }
        }

        return macroNode;
    }

    /**
     * 根据公文流转实例找到此实例对应的打印内容
     * @return  打印内容
     * @throws Exception    如果出现异常
     */
    protected MacroPrintContent getPrintContent() throws Exception
    {
        // Content is keyed by the macro node's instance id plus templateId. With no macro node it
        // stays null, which callers treat as no content yet.
        if(printContent == null)
        {
            MacroNode macroNode = getMacroNode();
            if(macroNode != null)
                printContent = dao.getPrintContent(macroNode.getInstanceId(), templateId);
        }

        return printContent;
    }

    /**
     * 根据模板id找到打印模板
     * @return  打印模板
     * @throws Exception    如果出现异常
     */
    protected PrintTemplate getPrintTemplate() throws Exception
    {
        // Cached by the templateId in effect on the first call.
        if(printTemplate == null)
            printTemplate = dao.getPrintTemplate(templateId);

        return  printTemplate;
    }

    /**
     * 通过公文流转页面的打印业务，按指定的打印模板产生新的打印稿
     * @return  下载打印稿
     * @throws Exception    如果出现异常
     */
    @Service(url = "/ods/macro/print/newContent")
    public InputFile createNewContent() throws Exception
    {
        //获取流转类型
        PageClass pageClass = PageClass.getClassInfo("/ods/flow/" + getOdFlowInstance().getType());
        //生成流转业务的页面类实例
        OdFlowPage flowPage = (OdFlowPage) Tools.getBean(pageClass.getType());

        //设置为当前节点
        flowPage.setStepId(stepId);

        //设置打印模板
        flowPage.setPrintTemplateId(templateId);

        //设置打印表单
        flowPage.setPrintFormName("macro");

        //设置打印格式
        flowPage.setPrintFormat("doc");

        //强制生成打印稿
        return flowPage.downFormPrint(true);
    }

    /**
     * 下载此节点的打印正文，如果打印正文为空，则新创建打印稿，以供使用者编辑
     *
     * @return 公文打印内容
     * @throws Exception 如果出现异常
     */
    @Service(url = "/ods/macro/print/content")
    public InputFile downPrintContent() throws Exception
    {
        // If nothing is stored for this node and template, a new draft is generated instead, so
        // the user always receives something to edit.
        MacroPrintContent printContent = getPrintContent();
        if(printContent == null)
            return createNewContent();

        //通过模板名称获取对外文件名
        DownloadFile downloadFile = new DownloadFile(printContent.getContent(),
                getPrintTemplate().getShowName() + "." + printContent.getFormat());

        //阅读打印稿时不作为附件下载
        downloadFile.setAttachment(!show);

        return downloadFile;
    }

    /**
     * 显示打印稿
     * @return  显示打印稿的jsp
     * @throws Exception    如果出现异常
     */
    @Service(url = "/ods/macro/print/show")
    public String showPrintContent() throws Exception
    {
        // A stored content's format overrides any requested format. "doc" is used only when there
        // is neither, e.g. no stored content and no format parameter gives "doc".
        MacroPrintContent printContent = getPrintContent();
        if(printContent != null)
            format = printContent.getFormat();

        if(format == null)
            format = "doc";

        // Name of the view that displays the draft.
        return "print";
    }

    /**
     * 保存打印稿
     *
     * @throws Exception 如果出现异常
     */
    @Service(url = "/ods/macro/print/content", method = HttpMethod.post)
    @Transactional
    public void save() throws Exception
    {
        // Content bound to the text field is preferred; otherwise the file comes from the upload
        // service.
        Inputable inputable;
        if(text == null)
            inputable = FileUploadService.getUploadFile();
        else
            inputable = text.getInputable();

        // A missing or empty upload saves nothing, so existing content and backups are left as
        // they are.
        if(inputable == null || inputable.getInputStream().available() == 0)
            return;

        MacroPrintContent printContent = getPrintContent();
        // The first save for this node and template creates a record keyed by the macro node's
        // instance id and templateId, so the macro node must resolve here.
        if(printContent == null)
        {
            printContent = new MacroPrintContent();
            printContent.setInstanceId(getMacroNode().getInstanceId());
            printContent.setTemplateId(templateId);
        }
        // getInputStream is called here and again for the backup below, so the backup relies on
        // the inputable yielding the data a second time.
        printContent.setContent(inputable.getInputStream());
        // The stored format is the request's format field; it is not detected from the uploaded
        // bytes.
        printContent.setFormat(format);

        dao.save(printContent);

        //备份打印稿，每次更新后直接保存
        MacroPrintContentBak bak = new MacroPrintContentBak();
        bak.setBakTime(new Date());
        // The backup records the document instance as well as the macro node instance; hasBak
        // matches on this odInstanceId.
        bak.setOdInstanceId(odInstanceId);
        bak.setInstanceId(printContent.getInstanceId());
        bak.setTemplateId(printContent.getTemplateId());
        bak.setContent(inputable.getInputStream());
        bak.setFormat(format);
        dao.add(bak);
    }

    /**
     * 将打印稿转换为制定格式的文件
     * @param toFormat  转换的格式
     * @throws Exception    如果出现异常
     */
    @Service(url = "/ods/macro/print/convertTo", method = HttpMethod.post)
    @ObjectResult
    public void convert(String toFormat) throws Exception
    {
        //获取打印稿
        Inputable inputable;
        // Same source choice as save, but with no check for an empty upload.
        if(text == null)
            inputable = FileUploadService.getUploadFile();
        else
            inputable = text.getInputable();

        //转成连续的输入流
        CacheData cacheData = new CacheData();
        // Copies the upload into one cached buffer, so the converter reads a single continuous
        // input.
        inputable.writeTo(cacheData);
        cacheData.flushData();

        //使用工具类转换
        Inputable convert = OfficeUtils.convert(cacheData, format, toFormat);

        //保存打印稿
        MacroPrintContent printContent = getPrintContent();
        if(printContent == null)
        {
            printContent = new MacroPrintContent();
            printContent.setInstanceId(getMacroNode().getInstanceId());
            printContent.setTemplateId(templateId);
        }
        // The stored format becomes toFormat, so later downloads use the new extension. Unlike
        // save, no backup row is written.
        printContent.setContent(convert.getInputStream());
        printContent.setFormat(toFormat);

        dao.save(printContent);

        // Releases the cached copy of the upload once the converted content is saved.
        cacheData.clear();
    }

    /**
     * 判断当前节点是否拥有打印稿内容
     * @return  当前节点是否拥有打印稿内容
     * @throws Exception    如果出现异常
     */
    @Service(url = "/ods/macro/print/hasContent", method = HttpMethod.get)
    public boolean hasContent() throws Exception
    {
        MacroPrintContent printContent = getPrintContent();
        // A record whose content is null counts as having no content.
        return printContent != null && printContent.getContent() != null;
    }

    /**
     * 判断当前节点对象是否有备份
     * @return  是否有备份
     * @throws Exception    如果出现异常
     */
    @Service(url = "/ods/macro/print/hasBak", method = HttpMethod.get)
    public boolean hasBak() throws Exception
    {
        MacroPrintContent printContent = getPrintContent();
        if(printContent == null)
            return false;

        // Backups hang off the content record shared by the node and template; only those made
        // from this document instance count. For example, if every backup was made from another
        // odInstanceId, the result is false.
        for (MacroPrintContentBak bak : printContent.getBaks())
        {
            if(bak.getOdInstanceId().equals(odInstanceId))
                return true;
        }
        return false;
    }
}
