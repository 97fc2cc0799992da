/*
 * Queries report records: the report of a flow instance, active report types, reports and
 * attachments visible to a user, receivers and read marks. Visibility is checked by requiring the
 * report's govId to appear among the user's GovReportReceiver rows, so a user sees only reports
 * they receive. The name arguments go to like unchanged, so any wildcards must come from the
 * caller.
 */
package com.jalderia.ods.e_oa.dao;

import com.jalderia.ods.e_oa.entity.FileReaded;
import com.jalderia.ods.e_oa.entity.GovReport;
import com.jalderia.ods.e_oa.entity.GovReportReceiver;
import com.jalderia.ods.e_oa.entity.ReportType;
import com.jalderia.platform.attachment.Attachment;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ReportDao extends GeneralDao
{
    @OQL("select g from GovReport g where g.instanceId=:1")
    public abstract GovReport getReportByInstanceId(Long instanceId) throws Exception;
    /**
     * A type counts as active when deleteTag is 0 or null; its reportId is returned.
     */
    @OQL("select reportId from ReportType where name=:1 and (deleteTag=0 or deleteTag is null)")
    public abstract Integer getTypeByName(String name)throws Exception;

    /**
     * Active report types in ascending orderId.
     */
    @OQL("select r from ReportType r where deleteTag=0 or deleteTag is null order by orderId asc")
    public abstract List<ReportType> getReportTypes()throws Exception;

    /**
     * Returns the user's received reports of this type as a list, not a number.
     */
    @OQL("select g from GovReport g where g.reportId=:1 and govId in (select govId from GovReportReceiver where userId =:2)")
    public abstract List<GovReport> countGovReports(Integer reportId, Integer userId)throws Exception;
    /**
     * 根据id查询附件信息
     */
    @OQL("select a from Attachment a where attachmentId=:1")
    public abstract List<Attachment> getAttachmentCount(Long attachmentId)throws Exception;

    /**
     * Returns the attachmentIds of the user's received reports of this type whose name matches the
     * like pattern.
     */
    @OQL("select attachmentId from GovReport where reportId=:1 and name like ?2 and govId in (select govId from GovReportReceiver where userId =:3)")
    public abstract List< Long> queryByTitle(Integer reportId, String name,Integer userId)throws Exception;

    /**
     * Loads the attachments in the id list, newest upload first.
     */
    @OQL("select a from Attachment a where a.attachmentId in :1 order by uploadTime desc")
    public abstract List<Attachment> getAttachmentByIds(List<Long> attachmentIds)throws Exception;

    /**
     * Matches the pattern against the attachment's fileName instead of the report name; reportId
     * binds 1, name 2 and userId 3, unlike the argument order of queryByTitle.
     */
    @OQL("select a from Attachment a where a.fileName like ?2 and a.attachmentId in (select attachmentId from GovReport where reportId=:1 and govId in (select govId from GovReportReceiver where userId =:3)) order by uploadTime desc")
    public abstract List< Attachment> queryAttachments(Integer reportId,String name,Integer userId)throws Exception;

    /**
     * The receiver row linking this user to one report.
     */
    @OQL("select g from GovReportReceiver g where userId=:1 and govId=:2")
    public abstract GovReportReceiver getReceiver(Integer userId, Integer govId)throws Exception;

    /**
     * The read mark of one user for one attachment entry, identified by attachmentId and
     * attachmentNo.
     */
    @OQL("select f from FileReaded f where userId=:1 and attachmentId=:2 and attachmentNo=:3")
    public abstract FileReaded getFileReaded(Integer userId, Long attachmentId, Integer attachmentNo)throws Exception;

    /**
     * One report that references the attachment, taken with limit 1.
     */
    @OQL("select g from GovReport g where g.attachmentId=:1 limit 1")
    public abstract GovReport getGovByAttachmentId(Long attachmentId)throws Exception;
}
