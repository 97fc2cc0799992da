/*
 * Maintains promotional page records (ManualInfo) under a menu tree and serves two list modes
 * chosen by the showModal and deptId fields. The normal mode lists unpublished and published pages
 * with status, publish toggle and image download columns. The modal mode lists only state 1 pages,
 * titled with a department's name, with a bind button per row. Saving fills in default state and
 * menu, and stores an uploaded image as an attachment. The binding service records a ManualDept
 * row linking a page to a department. The request fields menuId, rootMenuId, deptId, image and
 * showModal are filled through their setters and are read by these methods.
 */
package com.jalderia.oa.manual.crud;

import com.jalderia.oa.manual.dao.ManualDao;
import com.jalderia.oa.manual.entity.ManualDept;
import com.jalderia.oa.manual.entity.ManualInfo;
import com.jalderia.oa.manual.enums.InfoState;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CLabel;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

/**
 * 宣传页数据维护
 */
@Service(url = "/manual/info/crud")
public class ManualCrud extends BaseNormalCrud<ManualInfo, Integer>
{
    /**
     * 选择节点ID
     */
    private String menuId;
    /**
     * 根节点菜单
     */
    private String rootMenuId;
    /**
     * 部门ID
     */
    private Integer deptId;

    /**
     * 上传的宣传图
     */
    private InputFile image;

    @Inject
    private AttachmentDao attachmentDao;

    @Inject
    private ManualDao manualDao;

    /**
     * 是否显示成模态框模式
     */
    private boolean showModal;

    /**
     * Appends a state filter to whatever the parent condition builds: with the parent returning
     * "title like ?" and showModal set, the result is "title like ? and state = 1 ". Otherwise the
     * result is "title like ? and state in (0,1) ". An empty parent condition yields just the
     * state clause. Only the showModal field is checked here, not deptId.
     */
    @Override
    public String createCondition() throws Exception
    {
        String condition = super.createCondition();
        if(showModal)
        {
            if (StringUtils.isEmpty(condition))
                return " state = 1 ";
            return condition + " and state = 1 ";

        }
        if (StringUtils.isEmpty(condition))
            return " state in (0,1) ";
        return condition + " and state in (0,1) ";
    }

    protected Object createListView() throws Exception
    {
        // The tree bean is pointed at the requested root so the left-hand menu tree starts from
        // that node.
        MenuInfoDisplay menuInfoDisplay = Tools.getBean(MenuInfoDisplay.class);
        menuInfoDisplay.setRootMenuId(rootMenuId);
        // This local value shadows the field. The modal layout needs both showModal and a non-null
        // deptId. With showModal set but no deptId, the rows are still filtered to state 1 by
        // createCondition, but the normal columns are shown.
        boolean showModal = this.showModal && !Null.isNull(getDeptId());

        PageTableView view;

        if (showModal)
        {
            view = new ComplexTableView(menuInfoDisplay, "menuId", false);
        }else
        {
            view = new ComplexTableView(menuInfoDisplay, "menuId",true);
        }

        view.addColumn("名称", "title");
        view.addColumn("菜单标题", "menu.menuTitle");

        if (!showModal)
        {
            // Status text and the publish or unpublish button are picked per row from the state's
            // ordinal. The buttons call JavaScript functions from manual.js, which is imported
            // below, with the row's infoId.
            view.addColumn("状态", new ConditionComponent().
                    add("state.ordinal()==0", new CLabel("未发布")).
                    add("state.ordinal()==1", new CLabel("已发布")));

            view.addColumn("发布", new ConditionComponent().
                    add("state.ordinal() == 0", new CButton("发布", "publishJs(${infoId})")).
                    add("state.ordinal()==1", new CButton("取消发布", "cancelPublishJs(${infoId})")));

            // The download link is rendered only for rows where hasFile('image') is true. It opens
            // the URL from getImageAttachmentUrl() in a new window.
            view.addColumn("查看/下载", new CUnion(new ConditionComponent().add("hasFile('image')",
                    new CHref("下载图片",
                            "${getImageAttachmentUrl()}").setTarget("_blank")))).
                    setAlign(Align.center).
                    setLocked(true);

            view.defaultInit();
        }

        if (showModal)
        {
            Dept dept = manualDao.load(Dept.class, getDeptId());
            view.setTitle(dept.getDeptName());
            // For each row the expression calls showBindButton with the row's infoId. The bind
            // button therefore appears only while no ManualDept row exists for that page and the
            // current deptId.
            view.addColumn("绑定", new ConditionComponent().add("crud$.showBindButton(infoId)", new CButton("绑定", "getManualInfoIdJs(${infoId})")));
        }

        view.importJs("/oa/manual/manual.js");
        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView dialogView = new SimpleDialogView();

        dialogView.addComponent("标题 ", "title");
        // Bound to this crud's image field, which beforeSave turns into an attachment.
        dialogView.addComponent("简介图片", new CFile("this.image"));

        dialogView.addDefaultButtons();
        return dialogView;
    }

    @Service
    @Transactional
    @ObjectResult
    public boolean cancelPublish(Integer infoId) throws Exception
    {
        // A null id, or an id with no stored record, returns false and changes nothing.
        // publishTime is left as it was.
        if (Objects.isNull(infoId))
        {
            // 没有选择数据
            return false;
        }

        ManualInfo info = manualDao.load(ManualInfo.class, infoId);
        if (Objects.isNull(info))
        {
            return false;
        }

        // 将状态修改成未发布
        info.setState(InfoState.Unpublished);
        manualDao.save(info);
        return true;

    }

    @Service
    @Transactional
    @ObjectResult
    public boolean doPublish(Integer infoId) throws Exception
    {
        if (Objects.isNull(infoId))
        {
            // 没有选择数据
            return false;
        }

        ManualInfo info = manualDao.load(ManualInfo.class, infoId);
        if (Objects.isNull(info))
        {
            return false;
        }

        // 将状态修改成发布
        info.setState(InfoState.release);
        // publishTime is reset on every publish, so it records the latest publish rather than the
        // first.
        info.setPublishTime(new Date());
        manualDao.save(info);
        return true;

    }

    @Service
    @Transactional
    @ObjectResult
    public boolean bindManualDept(Integer deptId, Integer infoId) throws Exception
    {
        // Returns false only when either id is null. An existing binding and a newly added one
        // both return true, so repeated calls add at most one row.
        if (Null.isNull(infoId) || Null.isNull(deptId))
            return false;

        ManualDept dept = manualDao.getManualDept(infoId, deptId);
        if (Null.isNull(dept))
        {
            // The new binding copies the page's own menuId, so the binding sits under the same
            // menu as the page.
            ManualInfo manualInfo = manualDao.load(ManualInfo.class, infoId);
            // 当绑定表不存在的时候，进行添加
            manualDao.add(new ManualDept(infoId, deptId, manualInfo.getMenuId()));
        }
        return true;
    }

    public boolean showBindButton(Integer infoId) throws Exception
    {
        // Uses the deptId field from the request rather than a parameter, so it depends on the
        // same deptId the modal view was built with.
        return Null.isNull(manualDao.getManualDept(infoId, deptId));
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // 填写默认值
        if (Null.isNull(getEntity().getState()))
        {
            // State defaults to Unpublished, and menuId defaults to the tree node selected in the
            // list. If neither the entity nor the request supplies a menu, the hook returns false.
            getEntity().setState(InfoState.Unpublished);
        }

        if (Null.isNull(getEntity().getMenuId()))
        {
            getEntity().setMenuId(getMenuId());
        }

        if (Null.isNull(getEntity().getMenuId()))
        {
            // 如果都没有选够的话，表示选择有误
            return false;
        }

        if (!Null.isNull(image))
        {
            // Reusing the entity's existing attachment id means a re-upload is saved under the
            // same id. A new id is taken from attachmentDao only when the page has none yet.
            Long attachmentId = getEntity().getAttachmentId();
            if (Objects.isNull(attachmentId))
            {
                attachmentId = attachmentDao.getAttachmentId();
            }

            Attachment attachment = new Attachment();
            attachment.setAttachmentId(attachmentId);
            attachment.setAttachmentNo(ManualInfo.MANUAL_IMAGE);
            attachment.setAttachmentName(image.getName());
            attachment.setInputable(image.getInputable());
            // The file size is read from the uploaded content's inputable.
            attachment.setFileSize(attachment.getInputable().size());

            if (Objects.isNull(attachment.getUploadTime()))
            {
                attachment.setUploadTime(new Date());
            }

            if (Objects.isNull(attachment.getFileName()))
            {
                attachment.setFileName(attachment.getAttachmentName());
            }

            attachmentDao.save(attachment);

            // Storing the id on the entity is what links the saved attachment to this page.
            getEntity().setAttachmentId(attachmentId);
        }

        return true;
    }

    /**
     * 获取并设置菜单ID
     *
     * @return 菜单ID
     */
    public String getMenuId()
    {
        return menuId;
    }

    /**
     * 获取并设置菜单ID
     *
     * @param menuId 菜单ID
     */
    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public InputFile getImage()
    {
        return image;
    }

    public void setImage(InputFile image)
    {
        this.image = image;
    }

    public boolean getShowModal() {
        return showModal;
    }

    public void setShowModal(boolean showModal) {
        this.showModal = showModal;
    }

    public String getRootMenuId() {
        return rootMenuId;
    }

    public void setRootMenuId(String rootMenuId) {
        this.rootMenuId = rootMenuId;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }
}
