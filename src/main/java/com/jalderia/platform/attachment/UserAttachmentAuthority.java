/*
 * A stateless singleton that shows every attachment to everyone and allows deletion only when the
 * current user's id equals the attachment's user id.
 */
package com.jalderia.platform.attachment;

import com.jalderia.platform.login.UserOnlineInfo;

/**
 * 缺省的权限控制实现，所有人可见，只有用户自己能删除
 *
 */
public final class UserAttachmentAuthority implements AttachmentAuthority
{
    public static final UserAttachmentAuthority INSTANCE = new UserAttachmentAuthority();

    private UserAttachmentAuthority()
    {
    }

    public boolean isVisible(Attachment attachment, UserOnlineInfo userOnlineInfo)
    {
        return true;
    }

    public boolean isDeletable(Attachment attachment, UserOnlineInfo userOnlineInfo)
    {
        // If the online user's id is null, this call throws.
        return userOnlineInfo.getUserId().equals(attachment.getUserId());
    }
}
