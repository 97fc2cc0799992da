/*
 * Reads the records of the document workflow: business models, form templates, and the saved
 * snapshots of forms (FormBak), attachments (AnnexBak) and text signatures (DocumentTextSign),
 * kept per flow instance, user, step and context name. Each abstract method is bound to the query,
 * field lookup or key load named in its annotation, and the positional parameters ?n or :n take
 * the method arguments by number. getOdFlowInstanceById is the one concrete method and delegates
 * to the inherited load. Snapshots are versioned by writeTime, so many queries pick the newest row
 * per group by joining on a max(writeTime) subquery, or the row just before a step by comparing
 * against that step's min(writeTime).
 */
package com.jalderia.ods.e_oa.dao;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.EoaTemplate;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.print.FormType;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * Abstract so that only the annotated declarations need to be written; it holds no fields and
 * shares no state between calls.
 */
public abstract class EOADao extends GeneralDao
{
    @OQL("select b from com.jalderia.ods.business.BusinessModel b where deptId = ?1")
    public abstract List<BusinessModel> getBusinessDaoByDeptId(Integer deptId);

    /**
     * Returns one businessId per matching Template row without distinct, so a business with
     * several templates in the listed departments appears several times.
     */
    @OQL("select b.businessId from Template b where deptId in ?1")
    public abstract List<Integer> getAllBusinessId(List<Integer> deptId);

    /**
     * Matches every Template whose businessId equals the argument, whatever its department, form
     * type or form name.
     */
    @GetByField("businessId")
    public abstract List<Template> getTemplateByBusinessId(Integer businessId);

    /**
     * The parameter named index is the businessId being counted.
     */
    @OQL("select count(1) from Template b where businessId = ?1")
    public abstract Integer getTemplateCountByBusinessId(Integer index);

    /**
     * All five columns must match, so the caller must know the department, form type, type string
     * and form name of the template.
     */
    @OQL("select b from Template b where businessId = ?1 and deptId =?2 and formType =?3 and type =?4 and  formName=?5 ")
    public abstract List<Template> getTemplate(Integer businessId, Integer deptId,
                                               FormType formType, String type, String formName);

    /**
     * Ordering on writeTime descending and taking one row gives the single newest signature for
     * this instance, user and context.
     */
    @OQL("select b from DocumentTextSign b where instanceId=:1 and userId=?2 and contextName=?3  order by writeTime desc limit 1")
    public abstract DocumentTextSign getTextSign(Long instanceId, Integer userId, String contextName)
            throws Exception;

    /**
     * For each contextName the subquery finds the latest writeTime over all users of the instance,
     * and the outer query keeps only the given user's row at exactly that time. Example: in
     * context A, user 5 writes at t1 and user 7 at a later t2; asking for user 5 returns no row
     * for A.
     */
    @OQL("SELECT a FROM DocumentTextSign a,( " +
            "SELECT contextName,max(writeTime) writeTime FROM DocumentTextSign where instanceId=:1 GROUP BY contextName ) b " +
            "WHERE a.instanceId=:1 and a.userId=?2 and a.contextName = b.contextName AND a.writeTime = b.writeTime " +
            "ORDER BY a.contextName")
    public abstract List<DocumentTextSign> getTextSign(Long instanceId, Integer userId)
            throws Exception;

    /**
     * Loads the flow instance by primary key through the inherited load instead of a declared
     * query.
     */
    public OdFlowInstance getOdFlowInstanceById(Long instanceId) throws Exception
    {
        return load(OdFlowInstance.class, instanceId);
    }

    /**
     * Loads one attachment snapshot by its key.
     */
    @LoadByKey
    public abstract AnnexBak getAnnexBak(Integer id) throws Exception;

    /**
     * The query binds four values and does not filter on signature.
     */
    @OQL("select a from AnnexBak a, (select attachmentNo, max(writeTime) as writeTime from AnnexBak where instanceId = :1 " +
            "and userId=?3 and stepId=?2 and contextName = ?4 group by attachmentNo)b" +
            " where a.attachmentNo = b.attachmentNo and a.writeTime = b.writeTime order by a.orderId")
    public abstract List<AnnexBak> getAnnexBakList(Long instanceId, Long stepId, Integer userId,String contextName);

    /**
     * For each attachmentNo, keeps the newest snapshot written by this user in this step and
     * context with the given signature flag. The outer where repeats the filters so that a row of
     * another user or context written at the same time is not returned. Results follow orderId.
     */
    @OQL("select a from AnnexBak a, (select attachmentNo, max(writeTime) as writeTime from AnnexBak where instanceId = :1 and stepId=?2 and " +
            "userId=:3 and contextName = ?4 and signature = ?5 group by attachmentNo)b" +
            " where a.attachmentNo = b.attachmentNo and a.writeTime = b.writeTime and a.instanceId = :1 and stepId=?2 and " +
            "a.userId = :3 and a.contextName = ?4 and a.signature = ?5 order by a.orderId")
    public abstract List<AnnexBak> getAnnexBakList(Long instanceId, Long stepId, Integer userId,String contextName, boolean signature);


    /**
     * Returns every snapshot of one attachment entry across all instances, newest first.
     */
    @OQL("select a from AnnexBak a where a.attachmentId = ?1 and a.attachmentNo = ?2 order by writeTime desc")
    public abstract List<AnnexBak> getAnnexBakListByIdAndNo(Long attachmentId, Integer attachmentNo);

    /**
     * Newest snapshot of one attachment entry within a single instance.
     */
    @OQL("select a from AnnexBak a where a.instanceId = ?1 and a.attachmentId = ?2 and a.attachmentNo = ?3 " +
            "order by writeTime desc limit 1")
    public abstract AnnexBak getAnnexBakByInstanceId(Long instanceId,Long attachmentId, Integer attachmentNo);

    /**
     * Like getAnnexBakByInstanceId but without the instance filter, so the newest write in any
     * instance is returned.
     */
    @OQL("select a from AnnexBak a where a.attachmentId = ?1 and a.attachmentNo = ?2 order by writeTime desc limit 1")
    public abstract AnnexBak getAnnexBakByIdAndNo(Long attachmentId, Integer attachmentNo);

    /**
     * Newest snapshot of one named form for this user and context in the instance.
     */
    @OQL("select b from FormBak b where instanceId=:1 and userId=?2 and contextName=?3 and formName=?4 order by writeTime desc limit 1")
    public abstract FormBak getFormBakById(Long instanceId, Integer userId,String contextName, String formName);

    /**
     * Follows the DocumentTextSign pattern: per context the latest write by any user is found, and
     * only this user's row at that time is kept.
     */
    @OQL("SELECT a FROM FormBak a,( " +
            "SELECT  contextName,max(writeTime) writeTime FROM FormBak where instanceId=:1 GROUP BY contextName ) b " +
            "WHERE a.instanceId=:1 and a.userId=?2 and a.contextName = b.contextName AND a.writeTime = b.writeTime " +
            "ORDER BY a.contextName")
    public abstract List<FormBak> getLastFormBakList(Long instanceId, Integer userId);

    /**
     * Yields one instanceId per snapshot written after startDate, so an instance with three such
     * snapshots appears three times; a writeTime equal to startDate is excluded.
     */
    @OQL("select a.instanceId from AnnexBak a where userId=:1 and writeTime > ?2")
    public abstract List<Long> getAnnexBakListByUserIdAndStartTime(Integer userId, Date startDate) ;

    /**
     * Same strict after-startDate rule, applied to text signatures.
     */
    @OQL("select a.instanceId from DocumentTextSign a where userId=:1 and writeTime > ?2")
    public abstract List<Long> getDocumentTextSignListByUserIdAndStartTime(Integer userId, Date startDate);

    /**
     * SQL max over no rows yields null, so an attachment with no snapshots gives null rather than
     * zero.
     */
    @OQL("select max(a.orderId) from AnnexBak a where a.attachmentId = ?1")
    public abstract Integer getMaxOrderIdByAttachmentId(Long attachmentId);

    /**
     * Matches on the exact writeTime, so the caller needs the timestamp of a known snapshot.
     */
    @OQL("select f from FormBak f where f.instanceId = :1 and f.userId = :2 and f.writeTime = :3")
    public abstract FormBak getFormBakByInstance(Long instanceId, Integer userId,Date writeTime);

    /**
     * Form-snapshot counterpart of the instanceId-after-startDate queries, with the same
     * duplicates and strict comparison.
     */
    @OQL("select a.instanceId from FormBak a where userId=:1 and writeTime > ?2")
    public abstract List<Long> getFormBakListByUserIdAndStartTime(Integer userId, Date startDate);

    /**
     * Every form snapshot of the instance, newest first.
     */
    @OQL("select a from FormBak a where a.instanceId=:1 order by a.writeTime desc")
    public abstract List<FormBak> getFormBakByInstanceId(Long instanceId);

    /**
     * Every attachment snapshot of the instance, newest first, across all users and steps.
     */
    @OQL("select a from AnnexBak a where a.instanceId=:1 order by a.writeTime desc")
    public abstract List<AnnexBak> getAnnexBakByInstanceId(Long instanceId);

    /**
     * Signatures of all users in this context, newest first.
     */
    @OQL("select a from DocumentTextSign a where a.instanceId=:1 and a.contextName = ?2 " +
            "order by a.writeTime desc")
    public abstract List<DocumentTextSign> getDocumentTextSignByInstanceId(Long instanceId,String contextName);

    /**
     * stepId is the second argument and binds ?2, while userId is the third and binds ?3; the
     * newest single match is returned.
     */
    @OQL("select a from DocumentTextSign a where a.instanceId=:1 and userId=?3 and stepId=?2 and contextName = ?4 order by a.writeTime desc limit 1")
    public abstract DocumentTextSign getDocumentTextSignByInstanceIdAndUserId(Long instanceId,Long stepId,Integer userId,String contextName);

    /**
     * Same lookup, narrowed further by the signature flag passed as the fifth argument.
     */
    @OQL("select a from DocumentTextSign a where a.instanceId=:1 and userId=:3 and stepId=:2 and contextName = ?4" +
            " and contextName = ?4 and signature = ?5 order by a.writeTime desc limit 1")
    public abstract DocumentTextSign getDocumentTextSignByInstanceIdAndUserId(Long instanceId,Long stepId,Integer userId,
                                                                          String contextName,boolean signature);

    /**
     * Grouping by both attachmentNo and contextName gives each attachment its newest snapshot in
     * every context of the instance, whoever wrote it, ordered by orderId.
     */
    @OQL("select a from AnnexBak a, (select contextName,attachmentNo, max(writeTime) as writeTime " +
            "from AnnexBak where instanceId = :1 group by attachmentNo,contextName)b " +
            " where instanceId = :1 and a.attachmentNo = b.attachmentNo " +
            "and a.writeTime = b.writeTime and a.contextName=b.contextName order by a.orderId")
    public abstract List<AnnexBak> getAnnexBakListByInstanceId(Long instanceId);

    /**
     * Finds the earliest form write of the given step in this context, then returns the newest
     * write before it in the same instance and context. Example: writes at t1 (step 4), then t2
     * and t3 (step 5); asking for step 5 gives min t2 and returns the t1 row. If the step has no
     * writes the min is null, and no row compares less than null.
     */
    @OQL("select b from FormBak b, (select min(a.writeTime) as writeTime from FormBak a where a.instanceId=:1 and a.stepId=:2 and a.contextName=:3)c " +
            "where b.writeTime < c.writeTime and b.instanceId = :1 and b.contextName=:3 order by b.writeTime desc limit 1")//前一步
    public abstract FormBak getLastFormBakByStepAndInstance(Long instanceId,Long stepId,String contextName);

    /**
     * Same earliest-write-of-step comparison, applied to text signatures.
     */
    @OQL("select b from DocumentTextSign b, (select min(a.writeTime) as writeTime from DocumentTextSign a where a.instanceId=:1 and a.stepId=:2 and a.contextName=:3)c " +
            "where b.writeTime < c.writeTime and b.instanceId = :1 and b.contextName=:3 order by b.writeTime desc limit 1")//前一步
    public abstract DocumentTextSign getLastDocumentTextSignByStepId(Long instanceId,Long stepId,String contextName);

    /**
     * Same comparison, restricted to one attachmentNo in both the subquery and the outer query.
     */
    @OQL("select b from AnnexBak b, (select min(a.writeTime) as writeTime from AnnexBak a where a.instanceId=:1 and a.stepId=:2 and a.contextName=:3 and a.attachmentNo=:4)c " +
            "where b.writeTime < c.writeTime and b.instanceId=:1 and b.contextName=:3 and b.attachmentNo=:4 order by b.writeTime desc limit 1")//前一步
    public abstract AnnexBak getLastAnnexBakByStepId(Long instanceId,Long stepId,String contextName,Integer attachmentNo);

    /**
     * Ascending order with limit 1 returns the oldest form snapshot of the instance.
     */
    @OQL("select a from FormBak a where a.instanceId=:1 order by a.writeTime limit 1")
    public abstract FormBak getNewFormBakByInstance(Long instanceId);

    /**
     * Reads the predecessor step id stored on the flow step.
     */
    @OQL("select s.preStepId from SystemFlowStep s where s.stepId = :1")
    public abstract Long getPreStepByCurrentStep(Long currentStep);

    /**
     * Finds the step whose predecessor is currentStep within the instance, the reverse of
     * getPreStepByCurrentStep.
     */
    @OQL("select s.stepId from SystemFlowStep s where s.preStepId = :1 and s.instanceId = :2")
    public abstract Long getNextStepByCurrentStep(Long currentStep,Long instanceId);

    /**
     * Every form snapshot of the step in that instance, in no set order.
     */
    @OQL("select b from FormBak b where b.stepId = :1 and b.instanceId = :2")
    public abstract List<FormBak> getFormBakByStepAndInstance(Long stepId,Long instanceId);


    @OQL("select formId from FormBak b where b.stepId = :1 and b.instanceId = :2 and contextName=?3 order by writeTime desc ")
    public abstract Integer getFormBakIdByStepAndInstance(Long stepId,Long instanceId,String contextName);

    @OQL("select s.nodeId from SystemFlowStep s where s.stepId = :1")
    public abstract String getNodeIdById(Long stepId);

    /**
     * Ascending order puts the earliest form write of the instance in this context first.
     */
    @OQL("select b.writeTime from FormBak b where b.instanceId = :1 and contextName=?2 order by writeTime")
    public abstract Date getMinDateByInstance(Long instanceId, String contextName);

    /**
     * The subquery takes each user's latest writeTime in the step with the given signature flag,
     * and the outer query keeps the rows at those times, giving one latest snapshot per user,
     * newest first. The outer filters repeat instance, step and flag because only writeTime is
     * joined.
     */
    @OQL("select a from FormBak a, (select max(writeTime) writeTime from FormBak b " +
            "where b.instanceId = :1 and b.stepId = :2 and b.signature = :3 group by userId)b" +
            " where a.writeTime = b.writeTime and a.instanceId = :1 and a.stepId = :2 and a.signature = :3 " +
            "order by a.writeTime desc")
    public abstract List<FormBak> getFaceFormBak(Long instanceId, Long stepId, boolean signature );

    /**
     * Matches by user, step and flag in every instance and does not pick the newest row.
     */
    @OQL("select b from FormBak b where b.userId = :1 and b.stepId = :2 and b.signature = :3")
    public abstract List<FormBak> getFaceFormBakByUserId(Integer userId, Long stepId, boolean signature );

    /**
     * Keeps the newest form snapshot of each step of the instance, joined on both stepId and
     * writeTime.
     */
    @OQL("select f from FormBak f, (select max(writeTime) writeTime, stepId from FormBak b where b.instanceId = :1 " +
            "group by stepId)c where f.stepId = c.stepId and f.writeTime = c.writeTime order by writeTime desc")
    public abstract List<FormBak> getAllFormBakByInstanceId(Long instanceId);

    /**
     * Considers only snapshots that have a serialization file path, newest first.
     */
    @OQL("select b from FormBak b where b.serializationFilePath is not null and b.instanceId = :1 and contextName=?2 order by writeTime desc")
    public abstract FormBak getLastSerialization(Long instanceId, String contextName);

    /**
     * sourceType is tested with in against the array, and the newest snapshot of the named form
     * with any listed source type wins.
     */
    @OQL("select b from FormBak b where instanceId=:1 and contextName=?2 and sourceType in ?3 and formName = ?4 order by writeTime desc limit 1")
    public abstract FormBak getLastFormBakBySourceType(Long instanceId, String contextName, String[] sourceType,String formName);

    /**
     * Ascending order puts the earliest snapshot of the given source type first.
     */
    @OQL("select b from FormBak b where instanceId=:1 and contextName=?2 and sourceType = ?3 order by writeTime")
    public abstract FormBak getFirstStepFormBak(Long instanceId, String contextName, String sourceType);

    /**
     * Only instances of type 'send' for the document are matched.
     */
    @OQL("select t from OdFlowInstance t where documentId =:1 and type='send'")
    public abstract OdFlowInstance getSendOdFlowInstanceByDocumentId(Long documentId) throws Exception;

    /**
     * Counts the instance's approval collections whose receiving record has state 3.
     */
    @OQL("select count(1) from ApprovalCollect where instanceId =:1 and collect.receiveBase.state=3")
    public abstract Integer countApprovalCollect(Long instanceId) throws Exception;

    /**
     * Matches each row's writeTime against the latest writeTime of each contextName of the
     * instance, aiming at the newest snapshot per context.
     */
    @OQL("select b from FormBak b, (select max(writeTime) as writeTime from FormBak where instanceId=?1 group by contextName) f" +
            " where b.writeTime = f.writeTime and instanceId=?1")
    public abstract List<FormBak> getLastFormBakByInsId(Long instanceId);

    /**
     * Looks up the template by business and form name.
     */
    @OQL("select b from EoaTemplate b where b.businessId=:1 and b.formName=?2 ")
    public abstract EoaTemplate getEoaTemplate(Integer businessId, String formName);

}
