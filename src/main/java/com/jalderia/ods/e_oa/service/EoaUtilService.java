/*
 * Web endpoints for viewing and downloading stored EOA backups: form backups, annex backups and
 * signed texts, served as DownloadFile either as downloads or inline. Two open endpoints store
 * their request parameters in the service's fields and return a page template path, and the
 * getters then expose the stored values. getFormBak reports whether the configured file type is
 * pdf and whether an instance has a form backup.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.nest.annotation.Inject;

/**
 * @description: EOA下用到的一些通用服务
 */

@Service
public class EoaUtilService {

    @Inject
    private EOADao eoaDao;

    @Inject
    private EoaCommonService eoaCommonService;

    /**
     * The fields from instanceId to area hold the parameters saved by openLeaderSignPrint and
     * openLeaderSignView.
     */
    private Long instanceId;

    private Integer typeTag;

    private String contextName;

    private Integer id;

    private Integer tag;

    //区分区域专有的功能
    private String area;


    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContextName() {
        // A blank value or the literal text "null" is replaced by "default", and the field itself
        // is overwritten.
        if (StringUtils.isBlank(contextName) || "null".equals(contextName)) {
            contextName = "default";
        }
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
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

    /**
     * 文件类型是否为pdf，以及是否有签批表
     */
    @Service(url = "/ods/e_oa/isLeaderSign/{$0}")
    @ObjectResult
    public String getFormBak(Long instanceId) {
        String fileType = eoaCommonService.getEoaFileType();
        StringBuilder stringBuilder = new StringBuilder();
        // The reply is two booleans joined by a comma, pdf first: with pdf configured and no
        // backup it reads "true,false".
        stringBuilder.append(fileType.equals("pdf"));
        stringBuilder.append(",");

        // A null instance id reports false without querying, and the lookup filters by the
        // instance id alone.
        if(instanceId != null) {
            FormBak formBak = eoaDao.getFormBakById(instanceId, null, null, null);
            if (formBak != null) {
                stringBuilder.append(true);
            } else {
                stringBuilder.append(false);
            }
        }else{
            stringBuilder.append(false);
        }

        return stringBuilder.toString();
    }


    /**
     * 下载领导签批表
     */
    @Service(url = "/downNewLeaderSign/view/{$0}")
    public InputFile downNewLeaderSign(Long instanceId) throws Exception {
        String fileType = eoaCommonService.getEoaFileType();
        FormBak formBak = eoaDao.getFormBakById(instanceId, null, null, null);

        // The file is named "签批表." plus the configured type, for example "签批表.pdf".
        DownloadFile downloadFile = new DownloadFile(formBak.getContent(), "签批表." + fileType);
        return downloadFile;
    }

    /**
     * 打印遮罩
     */
    @Service(url = "/ods/e_oa/open/leaderSignPrint")
    public String openLeaderSignPrint(Long instanceId, Integer typeTag, String contextName, String area) {
        // contextName is stored as given; a blank value or "null" becomes "default" only when read
        // through getContextName.
        this.instanceId = instanceId;
        this.typeTag = typeTag;
        this.contextName = contextName;
        this.area = area;
        return "/ods/e_oa/leaderSignPrint.ptl";
    }

    /**
     * 打开领导签批表
     */
    @Service(url = "/newLeaderSign/view/pdf")
    public InputFile openNewLeaderSign(Long instanceId, String contextName, Long formId) throws Exception {

        // When a form id is given, that backup's instance replaces the passed instance id, and the
        // lookup below uses that instance with contextName rather than the form id itself.
        if (!Null.isNull(formId)) {
            FormBak curFormBak = eoaDao.load(FormBak.class, formId);
            instanceId = curFormBak.getInstanceId();
        }

        FormBak formBak = eoaDao.getFormBakById(instanceId, null, contextName, null);

        // An empty file name together with setAttachment(false) serves the content inline rather
        // than as a download.
        DownloadFile downloadFile = new DownloadFile(formBak.getContent(), "");
        downloadFile.setAttachment(false);
        return downloadFile;
    }

    /**
     * 打开我的领导签批表
     */
    @Service(url = "/myLeaderSign/view/pdf/{$0}")
    public InputFile openMyLeaderSign(Integer formId) throws Exception {

        // The backup is loaded directly by its id, with no instance or context lookup.
        FormBak formBak = eoaDao.load(FormBak.class, formId);

        DownloadFile downloadFile = new DownloadFile(formBak.getContent(), "");
        downloadFile.setAttachment(false);
        return downloadFile;
    }


    /**
     * 下载领导签批表附件
     */
    @Service(url = "/ods/e_oa/downAnnexBak")
    public InputFile downAnnexBak(Integer bakId, Integer type) throws Exception {
        AnnexBak annexBak = eoaDao.load(AnnexBak.class, bakId);
        DownloadFile downloadFile = new DownloadFile(annexBak.getContent(), annexBak.getAttachmentName());
        // Type 2 opens the annex inline; any other value downloads it under its stored attachment
        // name.
        if (type == 2) {
            downloadFile.setAttachment(false);
        }
        return downloadFile;
    }



    /**
     * 下载领导签批表正文
     */
    @Service(url = "/ods/e_oa/downDocumentText")
    public InputFile downDocumentText(Integer signId, Integer type) throws Exception {
        DocumentTextSign documentTextSign = eoaDao.load(DocumentTextSign.class, signId);

        // The name comes from the flow document's title, for example "Report_正文.pdf" when pdf is
        // configured.
        String documentTextName = eoaCommonService.getDocumentTextTitle(documentTextSign);

        DownloadFile downloadFile = new DownloadFile(documentTextSign.getContent(), documentTextName);
        // 浏览正文
        if (type == 2) {
            downloadFile.setAttachment(false);
        }
        return downloadFile;
    }

    /**
     * 查看节点签批界面
     */
    @Service(url = "/ods/e_oa/open/leaderSignView")
    public String openLeaderSignView(Integer id, Integer tag, Integer typeTag, String area) {
        // As in openLeaderSignPrint, the values stay on the service and only the view page path is
        // returned.
        this.id = id;
        this.tag = tag;
        this.typeTag = typeTag;
        this.area = area;
        return "/ods/e_oa/leaderSignView.ptl";
    }

}
