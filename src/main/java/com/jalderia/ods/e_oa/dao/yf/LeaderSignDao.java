/*
 * Declares read-only queries over flow steps, attachments, collections, business models, form
 * attachments, flow instances and form backups. Each is an abstract method whose query text is
 * given in its @OQL annotation, with :1 and :2 bound to the first and second arguments.
 */
package com.jalderia.ods.e_oa.dao.yf;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.form.FormAttachment;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class LeaderSignDao extends GeneralDao
{
    @OQL("select s from SystemFlowStep s where s.stepId = :1")
    public abstract SystemFlowStep getSystemFlowStepByStepId(Long stepId);

    @OQL("select a from Attachment a where a.attachmentId = :1")
    public abstract List<Attachment> getAttachmentsById(Long attachmentId);

    @OQL("select c from Collect c where c.topInstanceId = :1")
    public abstract List<Collect> getCollectByTopInstanceId(Long topInstanceId);

    /**
     * Keeps only models of type 'send' with state 1 whose deptId is in the given list and whose
     * tag equals the second argument.
     */
    @OQL("select b from BusinessModel b where b.deptId in :1 and b.type = 'send' and b.tag = :2 and b.state = 1")
    public abstract List<BusinessModel> getBusinessModelListByDept(List<Integer> deptId, Integer tag);

    @OQL("select f from FormAttachment f where f.bodyId = :1")
    public abstract List<FormAttachment> getFormAttachmentByBodyId(Long bodyId);

    @OQL("select s.bodyId from OdSystemFlowInstance s where s.instanceId = :1")
    public abstract Long getBodyByInstanceId(Long instanceId);

    /**
     * Sorts by writeTime descending and keeps one row, so it returns the newest backup for that
     * instance and context.
     */
    @OQL("select a from FormBak a where a.instanceId=:1 and a.contextName = :2 order by a.writeTime desc limit 1")
    public abstract FormBak getNewFormBakByInstance(Long instanceId, String contextName);

    @OQL("select rb.receiveId from OdFlowInstance rb where rb.instanceId = :1")
    public abstract Long getReceiveIdByInstanceId(Long pInstanceId);
}
