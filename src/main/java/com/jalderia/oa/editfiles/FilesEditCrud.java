/*
 * Web pages for uploaded files grouped by an integer type. addPage opens the upload form with a
 * fresh PageAttachmentList, and uploadFiles saves it and records one FilesEdit per stored
 * attachment. The list view shows a type's files with delete buttons, and deleteAttachment removes
 * both the attachment row and its FilesEdit. toFilesPage loads one type's files for a display
 * page. The type field set on the instance drives the list's add button and its sort condition.
 */
package com.jalderia.oa.editfiles;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.PageAttachmentList;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

/**
 * 服务类
 */
@Service(url = "/oa/filesedit/files")
public class FilesEditCrud extends BaseNormalCrud<FilesEdit, Integer> {

    @Inject
    private FileEditDao dao;

    /**
     * Created in addPage; uploadFiles calls save on it, so it must be set by then.
     */
    private PageAttachmentList attachments;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 文件列表
     */
    private List<FilesEdit> attachmentList;

    /**
     * 文件类型
     */
    private Integer type;

    /**
     * The type set here goes into the add button's script call and into the sort condition.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public List<FilesEdit> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<FilesEdit> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public PageAttachmentList getAttachments() {
        return attachments;
    }

    public void setAttachments(PageAttachmentList attachments) {
        this.attachments = attachments;
    }

    @Override
    protected Object createListView() throws Exception {
        PageTableView view = new PageTableView();
        view.setHasCheckbox(false);
        view.addColumn("文件名称", "fileName");
        view.addColumn("上传时间", "uploadTime");
        // Each row's filesId replaces the placeholder, so the page script gets that record's id.
        view.addColumn("删除", new CButton("删除", "deleteAtt(${filesId})"));
        // For example, type 3 gives the call addFiles(3).
        view.addButton(Buttons.getButton("新增", "addFiles(" + this.type + ")", "add"));
        view.addButton(Buttons.sort());
        view.importJs("/oa/filesedit/filesedit.js");
        return view;
    }

    /**
     * 删除附件
     *
     * @param filesId 根据filesId,找出FilesEdit表，attachmentId,再找出attachment表，数据，然后删除
     * @throws Exception 抛出异常
     */
    @Service
    public void deleteAttachment(Integer filesId) throws Exception {
        // The stored attachmentId and attachmentNo pair picks out the single Attachment row to
        // remove before the FilesEdit itself goes.
        FilesEdit filesEdit = dao.get(FilesEdit.class,filesId);
        if (filesEdit != null){
            dao.deleteAttachment(filesEdit.getAttachmentId(),filesEdit.getAttachmentNo());
        }
        dao.delete(filesEdit);
    }

    @Service(url = "/oa/editfiles/upload")
    public String addPage() {
        Tools.log(this.type+"------------");
        // Each visit to the upload page starts a new, empty attachment list.
        attachments = new PageAttachmentList();
        return "/oa/filesedit/fileadd.ptl";
    }

    /**
     * 保存上传文件列表
     *
     * @return 返回
     * @throws Exception 抛出异常
     */
    @Transactional
    @ObjectResult
    @Service(method = HttpMethod.post)
    public String uploadFiles(Integer fileType) throws Exception {
        // The returned id is shared by every file saved in this upload, and the query below reads
        // them back by it.
        Long attachmentId = attachments.save(userOnlineInfo.getUserId(),userOnlineInfo.getDeptId(),null);

        List<Attachment> attachmentList = dao.getAttachments(attachmentId);
        if (!attachmentList.isEmpty()) {
            Date now = new Date();
            // All records from one upload get the same upload time.
            for (Attachment attachment : attachmentList) {
                FilesEdit filesEdit = new FilesEdit();
                filesEdit.setType(fileType);
                filesEdit.setAttachmentId(attachmentId);
                filesEdit.setAttachmentNo(attachment.getAttachmentNo());
                filesEdit.setFileName(attachment.getFileName());
                filesEdit.setUploadTime(now);

                dao.save(filesEdit);
            }
        }
        // The fixed string "0" is sent back as the object result.
        return "0";
    }


    @Service(url = "/oa/editfiles/showfiles/{$0}")
    public String toFilesPage(Integer fileType) throws Exception{
        attachmentList = dao.getFilesEditsByType(fileType);
        // Type 1 opens the xzlb page; any other type opens the install page.
        if(fileType == 1)
            return "/heshansso/login_new/xzlb.ptl";
        return "/heshansso/login_new/install.ptl";
    }

    @Override
    public String getOrderField() {
        return "orderId";
    }

    @Override
    protected String getSortListCondition() throws Exception {
        // Sorting only touches rows of the current type, for example " type=2".
        return " type="+ this.type;
    }
}
