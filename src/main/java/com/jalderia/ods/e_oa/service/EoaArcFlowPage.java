/*
 * Registers an approval file as an incoming document through a flow page. collectFormData fills
 * the title, file name, registrant, date and attachment fields from the EoaApprovalFile, which
 * must be set first. saveOdData later copies the title to the office document, links one
 * attachment id from the form's file list, and updates the document before the inherited save.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dto.EoaApprovalFile;
import com.jalderia.ods.flow.InnerFlowPage;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormData;
import net.cyan.valmiki.form.components.FileListData;

public class EoaArcFlowPage extends InnerFlowPage {

    private EoaApprovalFile eoaApprovalFile;

    public EoaApprovalFile getEoaApprovalFile() {
        return eoaApprovalFile;
    }

    public void setEoaApprovalFile(EoaApprovalFile eoaApprovalFile) {
        this.eoaApprovalFile = eoaApprovalFile;
    }

    @Override
    protected void saveOdData() throws Exception {

        OfficeDocument document = getDocument();
        document.setTitle(eoaApprovalFile.getApprovalTitle());
        FormData formData = getFormContext().getFormData();
        // 关联附件和收文对象
        if(document.getAttachmentId() == null){
            // Only a document without an attachment id gets linked; the "附件" component is tried
            // before "收文附件", the two fields that collectFormData fills.
            ComponentData attachmentData = formData.getData("附件");
            if(attachmentData == null){
                attachmentData = formData.getData("收文附件");
            }
            if(attachmentData instanceof FileListData){
                FileListData fileListData = (FileListData) attachmentData;
                if(fileListData.getFileListId() != null){
                    // Ids are comma-separated and each one not starting with "@" overwrites the
                    // previous one, so "@a,12,15" leaves 15; a non-numeric id makes Long.valueOf
                    // throw.
                    String[] fileIds = fileListData.getFileListId().split(",");
                    for (String fileId : fileIds) {
                        if(!fileId.startsWith("@")){
                            document.setAttachmentId(Long.valueOf(fileId));
                        }
                    }
                }
            }
        }
        // Updating here stores the new title and attachment before the inherited save runs.
        getSystemFlowDao().update(document);
        super.saveOdData();
    }

    @Override
    protected void collectFormData(SystemFormContext formContext) throws Exception{

        FormData formData = formContext.getFormData();
        Tools.log(eoaApprovalFile.getApprovalTitle());
        // 标题
        formData.setValue("文件标题", eoaApprovalFile.getApprovalTitle());
        // 文件名
        formData.setValue("文件名称", eoaApprovalFile.getApprovalTitle());
        //登记人
        User signUser = getSystemFlowDao().load(User.class, userOnlineInfo.getUserId());
        // An unknown user id gives an empty registrant, not null.
        formData.setValue("登记人", Optional.ofNullable(signUser).map(User::getUserName).orElse(""));
        // 创建日期
        formData.setValue("来文日期", new Date());
        // 文件
        List<InputFile> attachmentInputFiles;
        if(CollectionUtils.isNotEmpty(eoaApprovalFile.getInputFiles())) {
            attachmentInputFiles = eoaApprovalFile.getInputFiles();
        }else{
            attachmentInputFiles = new ArrayList<>();
        }
        // Both attachment fields get the same list, which is empty when the approval file has no
        // input files.
        formData.setValue("附件", attachmentInputFiles);
        formData.setValue("收文附件", attachmentInputFiles);
    }
}
