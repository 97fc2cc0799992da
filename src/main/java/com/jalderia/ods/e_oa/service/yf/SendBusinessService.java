/*
 * Web handlers that turn an existing document flow into a send: one lists the businesses the user
 * can pick, one copies the source document into a new draft Issue with its files, and one starts
 * the new flow. toSendType fills the two business-model lists, which the
 * "/ods/e_oa/yf/sendBusiness.ptl" template reads through their getters. toSaveIssueFile saves the
 * Issue first, then one IssueFile per source file through saveIssueFile, and returns the issue id.
 * toSend reads businessId, which has to be set through its setter first, builds a
 * SendFlowStartContext on the source instance and step, and redirects to the step it starts.
 */
package com.jalderia.ods.e_oa.service.yf;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.entity.issue.Issue;
import com.jalderia.ods.e_oa.entity.issue.IssueFile;
import com.jalderia.ods.e_oa.entity.issue.IssueState;
import com.jalderia.ods.e_oa.entity.issue.ProcessState;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.platform.annotation.DeptId;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.login.UserOnlineInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

@Service
public class SendBusinessService
{

    @Inject
    private LeaderSignDao leaderSignDao;

    @Inject
    private EOADao eoaDao;

    @Inject
    private EoaService eoaService;

    /**
     * Stamped on every Issue built by toSaveIssueFile as its creator.
     */
    @UserId
    private Integer userId;

    /**
     * Used as the department of every Issue that toSaveIssueFile builds.
     */
    @DeptId
    private Integer issueDeptId;

    /**
     * Filled only by toSendType: this list with flag 1, the exchange list below with flag 0.
     */
    private List<BusinessModel> innerSendBusinessModelList;
    private List<BusinessModel> exchangeSendBusinessModelList;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Read only by toSend, where it chooses the business of the new flow.
     */
    private Integer businessId;

    private static final String contextName = "default";

    public static String getContextName() {
        return contextName;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public List<BusinessModel> getInnerSendBusinessModelList() {
        return innerSendBusinessModelList;
    }

    public void setInnerSendBusinessModelList(List<BusinessModel> innerSendBusinessModelList) {
        this.innerSendBusinessModelList = innerSendBusinessModelList;
    }

    public List<BusinessModel> getExchangeSendBusinessModelList() {
        return exchangeSendBusinessModelList;
    }

    public void setExchangeSendBusinessModelList(List<BusinessModel> exchangeSendBusinessModelList) {
        this.exchangeSendBusinessModelList = exchangeSendBusinessModelList;
    }

    @Service(url = "/ods/e_oa/toSendType")
    public String toSendType(){
        //业务集合
        List<Integer> deptIds = new ArrayList<Integer>();
        // Only department 1 is queried, so both lists are the same for every user.
        deptIds.add(1);
        exchangeSendBusinessModelList= leaderSignDao.getBusinessModelListByDept(deptIds,0);
        innerSendBusinessModelList= leaderSignDao.getBusinessModelListByDept(deptIds,1);
        return "/ods/e_oa/yf/sendBusiness.ptl";
    }

    @Service(url = "/ods/e_oa/toSaveIssueFile/{instanceId}")
    public Integer toSaveIssueFile(Long instanceId) throws Exception {
        // When no instance matches, the else branch below saves a bare draft with no name and no
        // files.
        OdFlowInstance odFlowInstance = leaderSignDao.load(OdFlowInstance.class,instanceId);
        Issue issue = new Issue();
        issue.setState(IssueState.draft);
        issue.setDeptId(issueDeptId);
        issue.setProcessState(ProcessState.WAITING);
        issue.setCreateTime(new Date());
        issue.setUpdateTime(new Date());
        issue.setUserId(userId);
        if (odFlowInstance!=null) {
            OfficeDocument officeDocument = odFlowInstance.getDocument();
            if (officeDocument!=null) {
                SortedSet<Attachment> attachments = officeDocument.getAttachments();
                issue.setIssueName(officeDocument.getTitle());
                // Saved before any file, because saveIssueFile copies issue.getIssueId() into each
                // file row.
                leaderSignDao.save(issue);
                //附件信息(签批的文件)
                if (CollectionUtils.isNotEmpty(attachments)){
                    for (Attachment attachment : attachments) {
                        // A backup copy with the same attachment id and number takes priority over
                        // the live attachment content.
                        AnnexBak annexBak = eoaDao.getAnnexBakByIdAndNo(attachment.getAttachmentId(), attachment.getAttachmentNo());
                        if (annexBak!=null) {
                            saveIssueFile(issue,annexBak.getAttachmentName(),new InputFile(annexBak.getContent(),annexBak.getAttachmentName()).getInputable());
                        }else {
                            saveIssueFile(issue,attachment.getAttachmentName(),attachment.getInputFile().getInputable());
                        }
                    }
                }
                //表单签批单
                FormBak formBak = leaderSignDao.getNewFormBakByInstance(instanceId,"default");
                if (formBak!=null) {
                    InputStream inputStream = formBak.getContent();
                    // Named from the title plus the EOA file type, e.g. a title "Report" and type
                    // "pdf" give "Report签批表.pdf".
                    String fileName = officeDocument.getTitle()+"签批表."+eoaService.getEoaFileType();
                    saveIssueFile(issue,fileName,new InputFile(inputStream,fileName).getInputable());
                }
                //正文
                DocumentTextSign documentTextSign = eoaDao.getDocumentTextSignByInstanceIdAndUserId(instanceId, null, null,"default");
                if (documentTextSign!=null) {
                    InputStream content = documentTextSign.getContent();
                    String fileName = officeDocument.getTitle()+"正文."+eoaService.getEoaFileType();
                    saveIssueFile(issue,fileName,new InputFile(content,fileName).getInputable());
                }else {
                    DocumentText documentText = officeDocument.getText();
                    if (documentText!=null) {
                        InputStream textBody = documentText.getTextBody();
                        String fileName = officeDocument.getTitle()+"正文."+documentText.getType();
                        saveIssueFile(issue,fileName,new InputFile(textBody,fileName).getInputable());
                    }
                }
            }
        }else {
            leaderSignDao.save(issue);
        }
        // The caller gets this id to open the draft just built.
        return issue.getIssueId();
    }

    /**
     * Writes one file row tied to the issue; the issue has to be saved already so its id is set.
     */
    public void saveIssueFile(Issue issue,String fileName,Inputable inputable) throws Exception {
        IssueFile issueFile = new IssueFile();
        issueFile.setUpdateTime(new Date());
        issueFile.setIssueId(issue.getIssueId());
        issueFile.setFileName(fileName);
        issueFile.setFile(inputable);
        leaderSignDao.save(issueFile);
    }

    @Redirect
    @Service(url = "/ods/e_oa/toSend/{instanceId}/{flowTag}/{stepId}")
    public String toSend(Long instanceId, Integer flowTag, Long stepId) throws Exception {
        OdFlowInstance odFlowInstance = leaderSignDao.load(OdFlowInstance.class,instanceId);
        //发送(中间/收文)
        SendFlowStartContext startContext = SendFlowStartContext.create();
        BusinessContext businessContext = new BusinessContext();
        businessContext.setUser(userOnlineInfo);
        businessContext.put("ip",userOnlineInfo.getIp());
        // The new flow's business department is the department of the source instance, not the
        // user's.
        businessContext.setBusinessDeptId(odFlowInstance.getDeptId());
        startContext.setBusinessId(businessId);
        // The source instance and step are what SendFlowStartContext uses to fill the new form and
        // to print sign sheets.
        startContext.setSourceInstanceId(instanceId);
        startContext.setSourceStepId(stepId);
        startContext.setBusinessContext(businessContext);
        // After start() the context holds the new flow's step id and flow tag, which the next line
        // turns into the redirect target.
        startContext.start();
        return OdFlowService.getStepUrl(startContext.getStepId(),startContext.getFlowTag());
    }


}
