/*
 * Wraps AttachmentDao for callers that read one attachment or save a batch as a new group. save
 * fills tag, uploader and dept only where an attachment has none, then hands the whole batch to
 * the DAO.
 */
package com.jalderia.platform.attachment;

import java.util.Collection;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 附件服务，读取附件，把一组附件保存为新的附件组
 */
public class AttachmentService
{
    @Inject
    private AttachmentDao dao;

    /**
     * 获取一个附件，不存在时返回null
     */
    public Attachment getAttachment(Long attachmentId, Integer attachmentNo) throws Exception
    {
        return dao.getAttachment(attachmentId, attachmentNo);
    }

    /**
     * 把一组附件保存为一个新的附件组，附件上未设置的标记、上传者和部门取参数的值
     *
     * @param attachments 附件，内容由setInputable设置
     * @param tag         业务标记
     * @param userId      上传者
     * @param deptId      上传部门
     * @return 新的附件ID
     */
    @Transactional
    public Long save(Collection<Attachment> attachments, String tag, Integer userId, Integer deptId) throws Exception
    {
        for (Attachment attachment : attachments)
        {
            if (attachment.getTag() == null)
                attachment.setTag(tag);

            if (attachment.getUserId() == null)
                attachment.setUserId(userId);

            if (attachment.getDeptId() == null)
                attachment.setDeptId(deptId);
        }

        // Always a new group: the DAO allocates a fresh id and sets it on every attachment,
        // replacing any id already set.
        return dao.save(attachments);
    }
}
