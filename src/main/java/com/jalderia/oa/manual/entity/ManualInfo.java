/*
 * Persists one operation-manual record in table OAMANUALINFO, keyed by infoId, tying a title,
 * publish state, menu and publish time to a single attachment id. The attachment helpers resolve
 * that one id through the injected AttachmentDao provider, passing MANUAL_IMAGE or MANUAL_FILE as
 * the type so the same id yields either the picture or the file. getImageAttachmentUrl and hasFile
 * build on those two lookups.
 */
package com.jalderia.oa.manual.entity;

import com.jalderia.oa.manual.enums.InfoState;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.menu.Menu;

import java.text.MessageFormat;
import java.util.Date;

import net.cyan.commons.util.Provider;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * 操作手册信息
 */
@Entity(table = "OAMANUALINFO", keys = "infoId")
public class ManualInfo {

    /**
     * A provider rather than a dao instance; each attachment lookup calls get() on it at the
     * moment of the call.
     */
    @Inject
    private Provider<AttachmentDao> attachmentDaoProvider;

    /**
     * 操作手册图片附件
     */
    public static final Integer MANUAL_IMAGE = 1;

    /**
     * 操作手册附件
     */
    public static final Integer MANUAL_FILE = 2;

    /**
     * 信息id
     */
    @Generatable(length = 9)
    private Integer infoId;

    /**
     * 操作主题
     */
    @Require
    @ColumnDescription(type = "varchar2(250)")
    private String title;

    /**
     * 操作手册关联的附件id
     */
    @ColumnDescription(type = "number(12)")
    private Long attachmentId;

    /**
     * 状态
     */
    private InfoState state;

    /**
     * 关联菜单
     */
    private String menuId;

    /**
     * 关联菜单
     */
    private Menu menu;

    /**
     * 发布时间
     */
    private Date publishTime;

    public Integer getInfoId() {
        return infoId;
    }

    public void setInfoId(Integer infoId) {
        this.infoId = infoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public InfoState getState() {
        return state;
    }

    public void setState(InfoState state) {
        this.state = state;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * 查询关联的图片附件信息
     *
     * @return 附件
     */
    public Attachment getImageAttachment() throws Exception {
        // Without an attachment id no lookup is made and null comes back, which
        // getImageAttachmentUrl and hasFile treat as no attachment.
        if (isNull(attachmentId))
            return null;
        // Type code 1 selects the image filed under this record's attachment id.
        return attachmentDaoProvider.get().getAttachment(attachmentId, MANUAL_IMAGE);
    }

    /**
     * 查询关联的附件信息
     *
     * @return 文件附件
     */
    public Attachment getFileAttachment() throws Exception {
        if (isNull(attachmentId))
            return null;
        // Same id as the image lookup, but type code 2 selects the downloadable file.
        return attachmentDaoProvider.get().getAttachment(attachmentId, MANUAL_FILE);
    }

    /**
     * 获取图片链接
     *
     * @return 图片链接，无图片时为空字符串
     */
    public String getImageAttachmentUrl() throws Exception {
        Attachment attachment = getImageAttachment();
        if (isNull(attachment)) {
            // Returns an empty string, not null, so callers can emit the value directly.
            return "";
        }
        // The path is /attachment/ followed by the encoded id and the attachment number, e.g.
        // encoded id abc with number 3 gives /attachment/abc/3.
        return MessageFormat.format("/attachment/{0}/{1}", attachment.getEncodedId(), attachment.getAttachmentNo());
    }

    /**
     * 判断是否有指定类型的附件
     *
     * @param type 附件类型，image或file
     * @return 当前信息的附件是否存在
     * @throws Exception 附件查询异常
     */
    public boolean hasFile(String type) throws Exception {
        // Stays null for any type other than image or file, so such types give false.
        Attachment attachment = null;
        if ("image".equals(type)) {
            attachment = getImageAttachment();
        }
        if ("file".equals(type)) {
            attachment = getFileAttachment();
        }
        // An attachment record alone is not enough; its input file must also be present for true.
        return nonNull(attachment) && nonNull(attachment.getInputFile());
    }

}
