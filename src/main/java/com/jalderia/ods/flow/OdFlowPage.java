package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.print.PrintService;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.flow.FlowComponent;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.template.TemplateInput;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 公文流程的页面：在流程页面之外维护公文流程实例和公文，提供打印和公文流程组件
 */
public class OdFlowPage extends FlowPage implements OdFlowContext
{
    @Inject
    @NotSerialized
    private OdFlowService service;

    @Inject
    @NotSerialized
    private PrintService printService;

    @NotSerialized
    private OdFlowInstance odFlowInstance;

    /**
     * 终止时是否作为办结
     */
    private boolean endWhenStop;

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
        if (odFlowInstance == null)
            odFlowInstance = getDao().getOdFlowInstance(getInstanceId());

        return odFlowInstance;
    }

    public OfficeDocument getDocument() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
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

        return buffer.length() == 0 ? null : buffer.toString();
    }

    /**
     * Stores the document flow's own data: the instance and its query row follow the document.
     */
    protected void saveOdData() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        OfficeDocument document = getDocument();
        if (instance == null || document == null)
            return;

        if (document.getTitle() != null && !document.getTitle().equals(instance.getTitle()))
        {
            instance.setTitle(document.getTitle());
            getDao().update(instance);
            setTitle(document.getTitle());
        }

        OdFlowInstanceQ instanceQ = getDao().get(OdFlowInstanceQ.class, instance.getInstanceId());
        if (instanceQ != null)
        {
            instanceQ.setTitle(document.getTitle());
            instanceQ.setTitleText(document.getTitleText() == null ? document.getTitle() : document.getTitleText());
            instanceQ.setSendNumber(document.getSendNumber());
            instanceQ.setDocumentId(document.getDocumentId());
            if (document.getText() != null)
                instanceQ.setTextContent(document.getText().getTextContent());
            getDao().update(instanceQ);
        }
    }

    @Override
    public void save() throws Exception
    {
        super.save();
        saveOdData();
    }

    @Override
    public void end() throws Exception
    {
        super.end();
        closeOdFlowInstance(OdFlowInstanceState.closed);
    }

    /**
     * Stops the flow; it counts as ended when endWhenStop is set, else as stopped, and the
     * components are told.
     */
    @Override
    public void stop() throws Exception
    {
        super.stop();
        OdFlowInstance instance = closeOdFlowInstance(endWhenStop ? OdFlowInstanceState.closed : OdFlowInstanceState.stoped);
        if (instance != null)
        {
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
            instance.setEndTime(new Date());
            getDao().update(instance);

            OdFlowInstanceQ instanceQ = getDao().get(OdFlowInstanceQ.class, instance.getInstanceId());
            if (instanceQ != null)
            {
                instanceQ.setState(state);
                instanceQ.setEndTime(instance.getEndTime());
                getDao().update(instanceQ);
            }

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
        if (StringUtils.isEmpty(formName) || "def".equals(formName))
            return getFormContext();

        return getFormContext(formName);
    }

    public InputFile downFormPrint(boolean saveBefore) throws Exception
    {
        return downFormPrint(printTemplateId, printFormat, saveBefore);
    }

    /**
     * The print of the page's print form with a template: the template file filled with the
     * form's values. The page is saved first when asked.
     */
    public InputFile downFormPrint(Integer templateId, String format, boolean saveBefore) throws Exception
    {
        if (saveBefore && !isReadOnly() && getState() < 2)
            save();

        SystemFormContext formContext = getPrintFormContext(printFormName);
        if (formContext == null)
            return null;

        if (StringUtils.isEmpty(format))
            format = StringUtils.isEmpty(printFormat) ? "doc" : printFormat;

        Map<String, Object> values = formContext.getTextContext();
        TemplateInput input = new TemplateInput(getPrintTemplatePath(templateId, format), values, true);

        String title = getTitle();
        return new InputFile(input.getInputStream(), (title == null ? "print" : title) + "." + format);
    }

    /**
     * The template files are kept by template id and format under /ods/print/template.
     */
    protected String getPrintTemplatePath(Integer templateId, String format)
    {
        return "/ods/print/template/" + templateId + "." + format;
    }
}
