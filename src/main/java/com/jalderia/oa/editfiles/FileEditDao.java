/*
 * Queries behind the edited-files pages: deleting one attachment row by id and number, listing
 * every attachment row under one id, and reading FilesEdit records of a type sorted by orderId.
 */
package com.jalderia.oa.editfiles;

import com.jalderia.platform.attachment.Attachment;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class FileEditDao extends GeneralDao {
    @OQLUpdate("delete from Attachment a where a.attachmentId=:1 and a.attachmentNo=:2")
    public abstract void deleteAttachment(Long attachmentId, Integer attachmentNo)throws Exception;

    /**
     * One attachmentId groups several Attachment rows, which attachmentNo tells apart.
     */
    @GetByField("attachmentId")
    public abstract List<Attachment> getAttachments(Long attachmentId)throws Exception;

    /**
     * 根据类型获取附件列表
     *
     * @param type 类型
     * @return 返回附件列表
     * @throws Exception 抛出异常
     */
    @OQL("select f from FilesEdit f where f.type=:1 order by orderId")
    public abstract List<FilesEdit> getFilesEditsByType(Integer type) throws Exception;
}
