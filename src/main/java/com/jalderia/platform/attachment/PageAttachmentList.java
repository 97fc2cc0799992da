/*
 * Backs a page's attachment list for one group: getItems loads the group's rows once and caches
 * them as Items, and each setter that changes what the list shows drops that cache. Form input
 * arrives as uploaded files and a comma-separated list of numbers to delete. save first deletes
 * the listed numbers the current user may delete, then adds the uploads to the group, creating the
 * group if needed. It ends by clearing all input and the cache.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 页面上的附件列表，列出一个附件组中的附件，接收新上传的文件（files）和要删除的附件序号（deleteds），
 * 由save一次保存
 */
public class PageAttachmentList
{
    /**
     * 列表中的一个附件
     */
    public static class Item
    {
        private final Integer attachmentNo;

        private final String name;

        private final long size;

        private final String url;

        private final boolean deletable;

        public Item(Attachment attachment, boolean deletable)
        {
            this.attachmentNo = attachment.getAttachmentNo();
            this.name = attachment.getAttachmentName();
            this.size = attachment.getSize();
            // The url has the first form served by AttachmentPage.down: encoded id, then number.
            this.url = "/attachment/" + attachment.getEncodedId() + "/" + attachment.getAttachmentNo();
            this.deletable = deletable;
        }

        public Integer getAttachmentNo()
        {
            return attachmentNo;
        }

        public String getName()
        {
            return name;
        }

        public long getSize()
        {
            return size;
        }

        public String getUrl()
        {
            return url;
        }

        public boolean isDeletable()
        {
            return deletable;
        }
    }

    @Inject
    private static Provider<AttachmentDao> daoProvider;

    @Inject
    private static Provider<UserOnlineInfo> userOnlineInfoProvider;

    /**
     * 附件组ID，还没有附件时为空
     */
    private Long attachmentId;

    /**
     * 新上传的文件
     */
    private InputFile[] files;

    /**
     * 要删除的附件序号，逗号分隔
     */
    private String deleteds;

    /**
     * Defaults to UserAttachmentAuthority.INSTANCE; setAuthority restores this default when given
     * null.
     */
    private AttachmentAuthority authority = UserAttachmentAuthority.INSTANCE;

    private boolean editable = true;

    private List<Item> items;

    public PageAttachmentList()
    {
    }

    public Long getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId)
    {
        this.attachmentId = attachmentId;
        // Clearing items makes the next getItems reload for the new group.
        this.items = null;
    }

    public InputFile[] getFiles()
    {
        return files;
    }

    public void setFiles(InputFile[] files)
    {
        this.files = files;
    }

    public String getDeleteds()
    {
        return deleteds;
    }

    public void setDeleteds(String deleteds)
    {
        this.deleteds = deleteds;
    }

    public AttachmentAuthority getAuthority()
    {
        return authority;
    }

    public void setAuthority(AttachmentAuthority authority)
    {
        this.authority = authority == null ? UserAttachmentAuthority.INSTANCE : authority;
        this.items = null;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
        this.items = null;
    }

    private static UserOnlineInfo getOnline()
    {
        try
        {
            // Any exception from the provider is swallowed and gives null.
            return userOnlineInfoProvider == null ? null : userOnlineInfoProvider.get();
        }
        catch (Exception ex)
        {
            // Outside a request there is no current user.
            return null;
        }
    }

    /**
     * 当前用户可见的附件，按序号排列
     */
    public List<Item> getItems() throws Exception
    {
        if (items == null)
        {
            List<Item> list = new ArrayList<Item>();
            if (attachmentId != null)
            {
                UserOnlineInfo online = getOnline();
                for (Attachment attachment : daoProvider.get().getAttachments(attachmentId))
                {
                    // Without a current user every row is listed but none is deletable, since
                    // isDeletable needs a user; with one, the authority filters what is shown.
                    if (online == null || authority.isVisible(attachment, online))
                        list.add(new Item(attachment, editable && isDeletable(attachment, online)));
                }
            }
            // Cached even when empty, so the rows are read once until a setter or save clears the
            // cache.
            items = list;
        }

        return items;
    }

    private boolean isDeletable(Attachment attachment, UserOnlineInfo online)
    {
        // A null user is never allowed to delete, whatever the authority says.
        return online != null && authority.isDeletable(attachment, online);
    }

    /**
     * 删除deleteds中当前用户可以删除的附件，把files保存到附件组中
     *
     * @param userId 上传者
     * @param deptId 上传部门
     * @param tag    业务标记
     * @return 附件组ID，原来没有附件组且没有上传文件时为null
     */
    public Long save(Integer userId, Integer deptId, String tag) throws Exception
    {
        AttachmentDao dao = daoProvider.get();

        // Deletions run before uploads, so with numbers 1, 2, 3, deleting 3 and uploading one file
        // gives the new file number 3 again.
        if (attachmentId != null && !StringUtils.isEmpty(deleteds))
        {
            UserOnlineInfo online = getOnline();
            for (String s : deleteds.split(","))
            {
                // Entries are trimmed and blanks skipped, so "3, ,5" deletes 3 and 5; a
                // non-numeric entry throws NumberFormatException from Integer.valueOf.
                s = s.trim();
                if (s.isEmpty())
                    continue;

                Attachment attachment = dao.getAttachment(attachmentId, Integer.valueOf(s));
                // Numbers with no row, or not deletable by the current user, are skipped without
                // error.
                if (attachment != null && isDeletable(attachment, online))
                    dao.deleteAttachment(attachmentId, attachment.getAttachmentNo());
            }
        }

        if (files != null)
        {
            List<Attachment> attachments = new ArrayList<Attachment>(files.length);
            for (InputFile file : files)
            {
                // Empty slots and files without content are skipped rather than saved as empty
                // attachments.
                if (file == null || file.getInputable() == null)
                    continue;

                Attachment attachment = new Attachment();
                attachment.setAttachmentName(file.getName());
                attachment.setFileName(file.getName());
                attachment.setInputable(file.getInputable());
                attachment.setUserId(userId);
                attachment.setDeptId(deptId);
                attachment.setTag(tag);
                attachments.add(attachment);
            }

            // Only a non-empty batch reaches the DAO, so no group is created when nothing was
            // uploaded; a new group's id replaces the null attachmentId.
            if (!attachments.isEmpty())
                attachmentId = dao.save(attachmentId, attachments);
        }

        // Input is cleared after saving, so a second save does not delete or upload again.
        files = null;
        deleteds = null;
        items = null;

        return attachmentId;
    }
}
