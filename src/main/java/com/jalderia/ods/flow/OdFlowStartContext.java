/*
 * Starts a flow for a business. The business supplies the flow and form ids and, unless one is
 * set, the flow tag. The document is an existing one given by id, or a new one that is created and
 * stored on first request. After the base start, a document flow instance and its query row are
 * stored and the step query rows rebuilt, all within one transaction. The business, source
 * document and instance must be set before start.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.flow.FlowStartContext;
import com.jalderia.platform.flow.SystemFlowDao;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 公文流程的启动过程：按业务启动流程，并创建公文流程实例和公文
 */
public class OdFlowStartContext extends FlowStartContext
{
    @Inject
    protected OdFlowDao dao;

    private Integer businessId;

    private BusinessModel business;

    /**
     * 已有的公文，流程办理这份公文而不创建新的公文
     */
    private Long sourceDocumentId;

    private OfficeDocument document;

    private OdFlowInstance odFlowInstance;

    public static OdFlowStartContext create() throws Exception
    {
        return create(OdFlowStartContext.class);
    }

    @Override
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return OdSystemFlowDao.getInstance();
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
        // The cached business is dropped so that getBusiness loads the one for the new id.
        this.business = null;
    }

    public BusinessModel getBusiness() throws Exception
    {
        // Cached after the first load. A null id gives null, which getRequiredBusiness turns into
        // an error naming the id.
        if (business == null && businessId != null)
            business = dao.get(BusinessModel.class, businessId);

        return business;
    }

    private BusinessModel getRequiredBusiness() throws Exception
    {
        BusinessModel business = getBusiness();
        if (business == null)
            throw new NoErrorException("ods.flow.businessNotExists", businessId);

        return business;
    }

    @Override
    public Integer getIeFlowId() throws Exception
    {
        // Both the flow id and the form id come from the business, so a missing business stops the
        // start.
        return getRequiredBusiness().getFlowId();
    }

    @Override
    public Integer getIeFormId() throws Exception
    {
        return getRequiredBusiness().getFormId();
    }

    public Long getSourceDocumentId()
    {
        return sourceDocumentId;
    }

    public void setSourceDocumentId(Long sourceDocumentId)
    {
        this.sourceDocumentId = sourceDocumentId;
    }

    /**
     * The received document, when the flow handles one; null for a flow that handles its own.
     */
    public Long getReceiveId()
    {
        // Always null here, and start copies it into the instance's receive id.
        return null;
    }

    /**
     * The document of the flow: the source document when one is given, else a new document of
     * the business department, created on first use.
     */
    public OfficeDocument getDocument() throws Exception
    {
        if (document == null)
        {
            // When the lookup returns null, document stays null and the lookup is repeated on the
            // next call.
            if (sourceDocumentId != null)
            {
                document = dao.getDocument(sourceDocumentId);
            }
            else
            {
                BusinessContext context = getBusinessContext();
                document = new OfficeDocument();
                document.setTitle(getTitle());
                document.setCreateDeptId(context.getBusinessDeptId());
                document.setCreateTime(new Date());
                document.setLastTime(new Date());
                document.setAttributes(new java.util.LinkedHashMap<String, String>());
                // The new document is stored at once, even when the first call comes from start
                // before the flow starts. Its title is whatever getTitle() gives at that moment,
                // possibly null.
                dao.add(document);
            }
        }

        return document;
    }

    public Long getDocumentId() throws Exception
    {
        OfficeDocument document = getDocument();
        return document == null ? null : document.getDocumentId();
    }

    public OdFlowInstance getOdFlowInstance()
    {
        return odFlowInstance;
    }

    /**
     * The instance object the start fills and stores; a new one when none is given.
     */
    public void setOdFlowInstance(OdFlowInstance odFlowInstance)
    {
        this.odFlowInstance = odFlowInstance;
    }

    /**
     * Fills the document flow instance before it is stored.
     */
    protected void initOdFlowInstance(OdFlowInstance odFlowInstance) throws Exception
    {
        if (odFlowInstance.getState() == null)
            odFlowInstance.setState(OdFlowInstanceState.unclosed);
    }

    /**
     * Starts the flow of the business and records its document flow instance and the query row
     * of the instance.
     */
    @Override
    @Transactional
    public void start() throws Exception
    {
        BusinessModel business = getRequiredBusiness();
        // The business type becomes the flow tag only when none was set.
        if (getFlowTag() == null && business.getType() != null)
            setFlowTag(business.getType().getType());
        // With no title and no source document, this call creates the new document without a
        // title.
        if (getTitle() == null && getDocument() != null)
            setTitle(getDocument().getTitle());

        // The instance id and step rows used below are read after the base start has run.
        super.start();

        BusinessContext context = getBusinessContext();
        OfficeDocument document = getDocument();
        Date now = new Date();

        // An instance given by the caller is reused, and its fields are overwritten below except
        // the simple name and state when already set.
        if (odFlowInstance == null)
            odFlowInstance = new OdFlowInstance();
        odFlowInstance.setInstanceId(getInstanceId());
        odFlowInstance.setType(getFlowTag());
        odFlowInstance.setTitle(getTitle());
        odFlowInstance.setBusinessId(businessId);
        odFlowInstance.setBusiness(business);
        odFlowInstance.setDeptId(context.getBusinessDeptId());
        // The creating department is the user's own department, or the business department when
        // there is no user.
        odFlowInstance.setCreateDeptId(context.getUser() == null ? context.getBusinessDeptId() : context.getUser().getDeptId());
        odFlowInstance.setCreator(context.getUserId());
        odFlowInstance.setReceiveId(getReceiveId());
        odFlowInstance.setStartTime(now);
        if (odFlowInstance.getSimpleName() == null)
            odFlowInstance.setSimpleName(business.getSimpleName());
        if (document != null)
        {
            odFlowInstance.setDocumentId(document.getDocumentId());
            odFlowInstance.setDocument(document);
        }
        // The hook runs after all fields are set and before the instance is stored; by default it
        // only fills in unclosed as the state.
        initOdFlowInstance(odFlowInstance);
        dao.add(odFlowInstance);

        OdFlowInstanceQ instanceQ = new OdFlowInstanceQ();
        instanceQ.setInstanceId(getInstanceId());
        instanceQ.setType(getFlowTag());
        instanceQ.setTitle(getTitle());
        // Title text comes from the document when there is one, otherwise from the plain title.
        instanceQ.setTitleText(document == null ? getTitle() : document.getTitleText());
        instanceQ.setSendNumber(document == null ? null : document.getSendNumber());
        instanceQ.setCreateUserId(context.getUserId());
        instanceQ.setCreateUserName(context.getUserName());
        instanceQ.setDocumentId(odFlowInstance.getDocumentId());
        instanceQ.setDeptId(odFlowInstance.getDeptId());
        // The state is copied after initOdFlowInstance, so the query row matches the stored
        // instance.
        instanceQ.setState(odFlowInstance.getState());
        instanceQ.setStartTime(now);
        dao.add(instanceQ);

        ((OdSystemFlowDao) getSystemFlowDao()).refreshStepQ(getInstanceId());
    }
}
