package com.jalderia.platform.attachment;

import com.jalderia.platform.login.UserOnlineInfo;

/**
 * 权限接口
 *
 */
public interface AttachmentAuthority
{
    /**
     * 判断附件是否可见
     * 
     * @param attachment 附件对象
     * @param online 当前用户
     * @return 如果附件可见则返回true
     */
    public boolean isVisible(Attachment attachment, UserOnlineInfo online);

    /**
     * 判断附件是否可以删除
     *
     * @param attachment 要删除的附件
     * @param online 当前用户
     * @return 如果附件可以删除则返回true
     */
    public boolean isDeletable(Attachment attachment, UserOnlineInfo online);
}
