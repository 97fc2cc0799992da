/*
 * Backs three record pages. Each URL handler loads one stored row by the id in the path, copies
 * the display type and a title into this bean's fields, fills a list of related sign records, and
 * returns the template path that renders those fields. Attachment records are found by the
 * AnnexBak's attachment id and number, text-sign records by the sign's instance id and a context
 * name, and a leader's record by a FormBak's instance, step, user and context. All three handlers
 * write the same fields, and a null id skips the loading and leaves the fields as they were.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 附件、正文及领导签批记录页面
 */
@Service
public class LeaderAttachmentPage {

    @Inject
    private EOADao eoaDao;

    @Inject
    private EoaCommonService eoaCommonService;

    /**
     * 影响类型:0代表PDF显示,1代表OFD显示
     */
    private Integer typeTag;

    /**
     * 附件名称
     */
    private String attachmentName;

    /**
     * 文本名称
     */
    private String documentTextName;

    /**
     * 用户名称
     */
    private String leaderName;


    /**
     * Filled either by showSignRecordPage, with every backup of one attachment, or by
     * showLeaderSignPage, with one leader's attachments at one step.
     */
    private List<AnnexBak> leaderAnnexBakList;

    /**
     * Either all text signs of an instance in one context, or a one-element list holding a single
     * leader's sign.
     */
    private List<DocumentTextSign> documentTextSignList;

    public String getDocumentTextName() {
        return documentTextName;
    }

    public void setDocumentTextName(String documentTextName) {
        this.documentTextName = documentTextName;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public List<DocumentTextSign> getDocumentTextSignList() {
        return documentTextSignList;
    }

    public void setDocumentTextSignList(List<DocumentTextSign> documentTextSignList) {
        this.documentTextSignList = documentTextSignList;
    }

    public List<AnnexBak> getLeaderAnnexBakList() {
        return leaderAnnexBakList;
    }

    public void setLeaderAnnexBakList(List<AnnexBak> leaderAnnexBakList) {
        this.leaderAnnexBakList = leaderAnnexBakList;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public Integer getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(Integer typeTag) {
        this.typeTag = typeTag;
    }

    /**
     * 显示附件签批记录页面
     *
     * @return 映射的页面
     */
    @Service(url = "/ods/e_oa/showSignRecord/{$0}/{$1}")
    public String showSignRecordPage(Integer bakId, Integer typeTag) throws Exception {
        // With a null bakId nothing is loaded or set, but the template is still returned.
        if (bakId != null) {
            AnnexBak annexBak = eoaDao.load(AnnexBak.class, bakId);
            this.typeTag = typeTag;
            this.attachmentName = annexBak.getAttachmentName();
            // Queries by the attachment's id and number rather than by bakId, so the page lists
            // every sign record of that attachment, not just the row that was clicked.
            leaderAnnexBakList = eoaDao.getAnnexBakListByIdAndNo(annexBak.getAttachmentId(), annexBak.getAttachmentNo());
        }

        return "/ods/e_oa/signRecord.ptl";
    }

    /**
     * 显示正文签批记录页面
     *
     * @return 映射的页面
     */
    @Service(url = "/ods/e_oa/showTextSignRecord/{$0}/{$1}/{$2}")
    public String showTextSignRecordPage(Integer signId, Integer typeTag, String contextName) throws Exception {
        if (signId != null) {
            DocumentTextSign documentTextSign = eoaDao.load(DocumentTextSign.class, signId);
            this.typeTag = typeTag;
            documentTextName = eoaCommonService.getDocumentTextTitle(documentTextSign);
            // The context name from the URL limits the instance's text signs to that one context.
            documentTextSignList = eoaDao.getDocumentTextSignByInstanceId(documentTextSign.getInstanceId(), contextName);
        }

        return "/ods/e_oa/textSignRecord.ptl";
    }


    @Service(url = "/ods/e_oa/showLeaderSign/{$0}/{$1}")
    public String showLeaderSignPage(Integer formId, Integer typeTag) throws Exception {
        if (formId != null) {
            // typeTag is set before the load, so it holds even when no FormBak is found.
            this.typeTag = typeTag;
            FormBak formBak = eoaDao.load(FormBak.class, formId);
            if (formBak != null) {
                this.leaderName = formBak.getUser().getUserName();
                // The attachment lookup and the text-sign lookup take the same instance, step,
                // user, context and flag from the form, so both show what that one leader signed
                // at that step.
                leaderAnnexBakList = eoaDao.getAnnexBakList(formBak.getInstanceId(),
                        formBak.getStepId(), formBak.getUserId(), formBak.getContextName(), true);
                DocumentTextSign documentTextSign = eoaDao.getDocumentTextSignByInstanceIdAndUserId(formBak.getInstanceId(),
                        formBak.getStepId(), formBak.getUserId(), formBak.getContextName(), true);
                // The text list is built only when a sign exists; otherwise documentTextSignList
                // and documentTextName keep their earlier values, which are null on a fresh bean.
                if (documentTextSign != null) {
                    this.documentTextName = eoaCommonService.getDocumentTextTitle(documentTextSign);
                    documentTextSignList = new ArrayList<>();
                    documentTextSignList.add(documentTextSign);
                }
            }
        }
        return "/ods/e_oa/leaderRecord.ptl";
    }

}
