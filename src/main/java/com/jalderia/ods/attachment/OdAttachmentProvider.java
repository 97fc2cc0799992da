package com.jalderia.ods.attachment;

import com.jalderia.platform.attachment.Attachment;

import java.util.List;

/**
 * 相关材料提供者接口
 *
 */
public interface OdAttachmentProvider
{
    /**
     * 获取相关材料列表
     *
     * @param instanceId 公文实例ID
     * @param stepId     步骤ID
     * @return 相关材料列表
     * @throws Exception 异常
     */
    List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception;

    /**
     * 根据id获取相关材料信息
     *
     * @param id         相关材料id
     * @param instanceId 公文实例ID
     * @param stepId     步骤ID
     * @return 相关材料信息
     * @throws Exception 异常
     */
    Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception;
}
