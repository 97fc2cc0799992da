/*
 * Answers visibility and deletion for the department fixed at construction; isVisible ignores its
 * arguments.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Objects;

/**
 * 按部门控制的附件权限，所有人可见，本部门上传的附件可由本部门的用户删除，
 * userOnly为true时只有上传者自己能删除
 */
public class DeptAttachmentAuthority implements AttachmentAuthority
{
    private final Integer deptId;

    private final boolean userOnly;

    public DeptAttachmentAuthority(Integer deptId, boolean userOnly)
    {
        this.deptId = deptId;
        this.userOnly = userOnly;
    }

    public boolean isVisible(Attachment attachment, UserOnlineInfo online)
    {
        return true;
    }

    public boolean isDeletable(Attachment attachment, UserOnlineInfo online)
    {
        // An attachment with no dept recorded counts as the uploader's own.
        if (attachment.getDeptId() != null && !Objects.equals(attachment.getDeptId(), deptId))
            return false;

        // Example with deptId 5: an attachment of dept 7 is never deletable, one of dept 5 is
        // deletable by anyone unless userOnly is set, and one with no dept only by its uploader.
        // With a null deptId only dept-less attachments can be deleted.
        if (userOnly || attachment.getDeptId() == null)
            return online != null && Objects.equals(online.getUserId(), attachment.getUserId());

        return true;
    }
}
