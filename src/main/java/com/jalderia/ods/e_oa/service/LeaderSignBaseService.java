/*
 * Shared base for the leader sign pages. It holds the ids bound from the request (form, instance,
 * user, context) and the loaded sign data the templates read. loadLeaderSignData is the entry
 * point. It first sets the display type and area from the EOA configuration. It then resolves the
 * form either by formId or, when formId is absent, as the latest source form of the instance.
 * Finally it adopts the form's context and fills annexBakList and documentTextSign through
 * AttachmentSignContext. Callers must run it before they read those fields.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.handler.AttachmentSignContext;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

public class LeaderSignBaseService {
    @Inject
    protected EOADao templateDao;

    @Inject
    protected EoaCommonService eoaCommonService;

    @Inject
    protected EoaService eoaService;

    @Inject
    private AttachmentSignContext attachmentSignContext;

    private String contextName;


    protected Long instanceId;

    private Integer formId;

    private Integer userId;

    /**
     * 影响类型:0代表PDF显示,1代表OFD显示
     */
    private Integer typeTag;

    @NotSerialized
    protected List<AnnexBak> annexBakList;

    private DocumentTextSign documentTextSign;

    private String documentTextName;

    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(Integer typeTag) {
        this.typeTag = typeTag;
    }

    public DocumentTextSign getDocumentTextSign() {
        return documentTextSign;
    }

    public void setDocumentTextSign(DocumentTextSign documentTextSign) {
        this.documentTextSign = documentTextSign;
    }

    public String getDocumentTextName() {
        return documentTextName;
    }

    public void setDocumentTextName(String documentTextName) {
        this.documentTextName = documentTextName;
    }


    public String getContextName() {
        // A blank value or the literal text "null" both fall back to "default", and the fallback
        // is stored, so later reads return it directly.
        if (StringUtils.isBlank(contextName) || "null".equals(contextName))
            contextName = "default";
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }


    public List<AnnexBak> getAnnexBakList() {
        return annexBakList;
    }

    public void setAnnexBakList(List<AnnexBak> annexBakList) {
        this.annexBakList = annexBakList;
    }



    public FormBak loadLeaderSignData() throws Exception {
        FormBak formBak;

        //获取eoa基本配置信息
        setEoaConfig();

        //获取表单
        if (!Null.isNull(this.formId)) {
            // An explicit formId takes precedence; instanceId and the context are then not used to
            // choose the form.
            formBak = templateDao.load(FormBak.class, this.formId);
        } else {
            // Without a formId, the latest source form of the instance in the current context is
            // used, and its id is stored back so later calls load that form directly.
            formBak = eoaService.getLastSourceFormBak(this.instanceId, getContextName(), null);
            this.formId = formBak.getFormId();
        }


        // The form's own context replaces the requested one before the attachment and text
        // lookups, so those lookups match the form even when formId pointed at another context.
        setContextName(formBak.getContextName());

        //设置签批附件记录
        setAnnexBakSign(formBak);

        return formBak;
    }

    /**
     * @param formBak 表单信息
     * @throws Exception e
     */
    public void setAnnexBakSign(FormBak formBak) throws Exception {
        // The fresh list is passed as the starting list, and the list returned in its place
        // becomes the field.
        annexBakList = new ArrayList<>();

        annexBakList = attachmentSignContext.setAnnexBakList(annexBakList, formBak,
                instanceId, getContextName());

        documentTextSign = attachmentSignContext.setDocumentTextList(formBak, instanceId, getContextName());

        // The title is set only when a text sign exists; otherwise documentTextName keeps its
        // previous value.
        if (documentTextSign != null)
            documentTextName = eoaCommonService.getDocumentTextTitle(documentTextSign);
    }

    /**
     * 设置eoa的基本信息
     */
    public void setEoaConfig() {
        //表单签名文件类型：ofd或者pdf
        String fileType = eoaCommonService.getEoaFileType();
        // Only the exact value "ofd" selects 1 (OFD); any other value, including null, gives 0
        // (PDF).
        if ("ofd".equals(fileType))
            typeTag = 1;
        else
            typeTag = 0;

        this.area = eoaCommonService.getEoaArea();
    }

}
