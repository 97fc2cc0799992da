/*
 * Reads the EOA area, attachment type and file type from EoaConfig, each with a fallback value. It
 * also builds download names for signed texts and form backups from the flow document's title and
 * the configured file type.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.EoaConfig;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.flow.OdFlowInstance;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 *
 * @description: 公用的eoa方法
 */
public class EoaCommonService {

    @Inject
    private EoaConfig eoaConfig;

    @Inject
    private EOADao eoaDao;

    /**
     * 配置文件中的区域名称
     */
    public String getEoaArea() {
        if (StringUtils.isEmpty(eoaConfig.getArea())) {
            return "default";
        }
        return eoaConfig.getArea();
    }

    /**
     * 配置文件中的附件
     */
    public Integer getEoaAttachment() {
        if (eoaConfig.getAttachmentType() == null) {
            return 0;
        }
        return eoaConfig.getAttachmentType();
    }

    /**
     * 获取配置的文件类型
     */
    public String getEoaFileType() {
        // Without a configured type "pdf" is used, which is the value getFormBak in EoaUtilService
        // compares against.
        if (StringUtils.isEmpty(eoaConfig.getFileType())) {
            return "pdf";
        }
        return eoaConfig.getFileType();
    }

    /**
     * 获取正文标题
     */
    public String getDocumentTextTitle(DocumentTextSign documentTextSign) {
        // A null record gives a null name instead of a title.
        if (documentTextSign != null) {
            OdFlowInstance odFlowInstance = documentTextSign.getInstance();
            return getTextTitle(odFlowInstance,"_正文");
        }

        return null;
    }

    /**
     * 获取签批表标题
     */
    public String getFormBakTitle(FormBak formBak) {
        if (formBak != null) {
            OdFlowInstance odFlowInstance = formBak.getInstance();
            return getTextTitle(odFlowInstance,"_签批");
        }

        return null;
    }

    /**
     * 获取文本名称
     */
    public String getTextTitle(OdFlowInstance odFlowInstance,String prefix) {

        String title = odFlowInstance.getDocument().getTitle();
        // Text from the first dot on is dropped, then the prefix argument and configured type are
        // appended: "Report.v2.docx" with "_正文" and pdf gives "Report_正文.pdf". A title with no
        // dot, or a dot only at index 0, keeps its whole text, so ".doc" gives ".doc_正文.pdf".
        if (title.indexOf(".") > 0) {
            return title.substring(0, title.indexOf(".")) + prefix+"." + getEoaFileType();
        } else {
            return title + prefix+"." + getEoaFileType();
        }
    }

}
