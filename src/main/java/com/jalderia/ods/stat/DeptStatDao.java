/*
 * Declares statistics queries over ReceiveBase and Receipt records as abstract methods whose
 * results are defined by the query in each @OQL annotation, where ?n and :n both stand for the
 * method's nth parameter. Most queries come in three scopes: one receiving department by id, a
 * sender whose leftValue/rightValue interval lies inside given bounds with a fixed receiver, and a
 * receiver inside such bounds. Id lookups return distinct department ids that getDepts can resolve
 * into Dept objects. The count methods split records by state or type within an inclusive sendTime
 * window.
 */
package com.jalderia.ods.stat;

import com.jalderia.platform.organ.Dept;

import java.sql.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class DeptStatDao extends GeneralDao
{
    /**
     * Pages through the distinct ids of departments that sent records to orgId, matched by a LIKE
     * pattern on the sender's deptName, so any wildcards must already be in posKey. Group by
     * yields each id once, and limit ?1,?2 treats start as an offset: start 20 with pageSize 10
     * returns the 21st to 30th ids in ascending order.
     */
    @OQL("select s.sourceDeptId from ReceiveBase s  where s.deptId=:3 and s.sourceDeptId is not null and s.sourceDept.deptName like?4 and s.sendTime>=?5 and s.sendTime<=?6 group by sourceDeptId order by sourceDeptId asc limit ?1,?2")
    public abstract List<Integer> getSendDeptId(int start, int pageSize, Integer orgId, String posKey, Date beginSendTime,
                                                Date endSendTime) throws Exception;

    /**
     * The receiver may be any department whose interval lies inside the bounds: with bounds 10 and
     * 20 a department at 12..15 matches, while one at 8..25 does not.
     */
    @OQL("select s.sourceDeptId from ReceiveBase s  where s.dept.leftValue >= ?3 and s.dept.rightValue <= ?4 and s.sourceDeptId is not null and s.sourceDept.deptName like?5 and s.sendTime>=?6 and s.sendTime<=?7 group by sourceDeptId order by sourceDeptId asc limit ?1,?2")
    public abstract List<Integer> getSendDeptId(int start, int pageSize, Integer leftThreshold, Integer rightThreshold,
                                                String posKey, Date beginSendTime, Date endSendTime) throws Exception;

    /**
     * Same filter with no limit clause, so the list size is the number of distinct senders across
     * all pages.
     */
    @OQL("select s.sourceDeptId from ReceiveBase s where s.deptId=:1 and s.sourceDeptId is not null and s.sourceDept.deptName like?2 and s.sendTime>=?3 and s.sendTime<=?4 group by sourceDeptId order by sourceDeptId asc ")
    public abstract List<Integer> getSendDeptId(Integer orgId, String posKey, Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select s.sourceDeptId from ReceiveBase s where s.dept.leftValue >= ?1 and s.dept.rightValue <= ?2 and s.sourceDeptId is not null and s.sourceDept.deptName like?3 and s.sendTime>=?4 and s.sendTime<=?5 group by sourceDeptId order by sourceDeptId asc ")
    public abstract List<Integer> getSendDeptId(Integer leftThreshold, Integer rightThreshold, String posKey, Date beginSendTime,
                                                Date endSendTime) throws Exception;

    /**
     * Resolves ids, such as a page from getSendDeptId or getReceiveDeptId, into Dept entities;
     * there is no order by, so the result order need not follow deptIds.
     */
    @OQL("select d from Dept d where d.deptId in :1")
    public abstract List<Dept> getDepts(List<Integer> deptIds) throws Exception;

    /**
     * Counts records sent to orgId by the sender whose name equals posKey exactly, with state
     * below 6. The states counted by countNoAccepted (0), countReceived (1 to 3), countBack (4)
     * and countWithDraw (5) cover every integer from 0 that state<6 admits, so in the same scope
     * those four counts sum to this total.
     */
    @OQL("select count(s) from ReceiveBase s  where deptId=:2 and s.sourceDept.deptName=:1 and s.sendTime>=?3 and s.sendTime<=?4 and s.state<6")
    public abstract Integer countAllByDeptId(String posKey, Integer orgId, Date beginSendTime, Date endSendTime)
            throws Exception;

    /**
     * Sender-range scope: the sender's interval must lie inside the bounds while the receiver
     * stays orgId; later sender-range counts repeat this parameter order.
     */
    @OQL("select count(s) from ReceiveBase s  where deptId=:3 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.sendTime>=?4 and s.sendTime<=?5 and s.state<6")
    public abstract Integer countAllByDeptId(Integer leftThreshold, Integer rightThreshold, Integer orgId,
                                         Date beginSendTime, Date endSendTime) throws Exception;

    /**
     * Receiver-range scope: the receiver's interval must lie inside the bounds, and the sender is
     * matched by exact name.
     */
    @OQL("select count(s) from ReceiveBase s  where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.sourceDept.deptName=:1 and s.sendTime>=?4 and s.sendTime<=?5 and s.state<6")
    public abstract Integer countAllByDeptId(String posKey, Integer leftThreshold, Integer rightThreshold,
                                         Date beginSendTime, Date endSendTime) throws Exception;

    /**
     * Counts only state 5 records, in the same three scopes as countAllByDeptId.
     */
    @OQL("select count(s) from ReceiveBase s where s.deptId=:2 and s.state=5 and s.sourceDept.deptName=?1 and s.sendTime>=?3 and s.sendTime<=?4")
    public abstract Integer countWithDraw(String posKey, Integer orgId, Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.deptId=:3 and s.state=5 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countWithDraw(Integer leftThreshold, Integer rightThreshold, Integer orgId,
                                         Date beginSendTime, Date endSendTime)
            throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.state=5 and s.sourceDept.deptName=?1 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countWithDraw(String posKey, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                          Date endSendTime) throws Exception;

    /**
     * Counts only state 4 records.
     */
    @OQL("select count(s) from ReceiveBase s where s.deptId=:2 and s.sourceDept.deptName=:1 and s.state=4 and s.sendTime>=?3 and s.sendTime<=?4")
    public abstract Integer countBack(String posKey, Integer orgId, Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.deptId=:3 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.state=4 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countBack(Integer leftThreshold, Integer rightThreshold, Integer orgId, Date beginSendTime,
                                  Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.sourceDept.deptName=:1 and s.state=4 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countBack(String posKey, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                      Date endSendTime) throws Exception;

    /**
     * State must be strictly between 0 and 4, so only states 1, 2 and 3 count.
     */
    @OQL("select count(s) from ReceiveBase s where s.deptId=:2 and s.sourceDept.deptName=:1 and s.state>0 and s.state<4 and s.sendTime>=?3 and s.sendTime<=?4")
    public abstract Integer countReceived(String posKey, Integer orgId, Date beginSendTime, Date endSendTime)
            throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.deptId=:3 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.state>0 and s.state<4 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countReceived(Integer leftThreshold, Integer rightThreshold, Integer orgId, Date beginSendTime,
                                      Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.sourceDept.deptName=:1 and s.state>0 and s.state<4 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countReceived(String posKey, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                          Date endSendTime) throws Exception;

    /**
     * Here the sender is matched by id rather than name: records from deptId to orgId with type 3
     * and state below 4.
     */
    @OQL("select count(s) from ReceiveBase s where s.deptId=:2 and s.sourceDeptId=:1 and s.type=3 and s.sendTime>=?3 and s.sendTime<=?4 and state<4")
    public abstract Integer countCollect(Integer deptId, Integer orgId, Date beginSendTime, Date endSendTime)
            throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.sourceDeptId=:1 and s.type=3 and s.sendTime>=?4 and s.sendTime<=?5 and state<4")
    public abstract Integer countCollect(Integer sourceDeptId, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                                Date endSendTime)
            throws Exception;

    /**
     * The same type 3 count, with the sender matched by exact name, or by interval in the next
     * overload.
     */
    @OQL("select count(s) from ReceiveBase s where s.deptId=:2 and s.sourceDept.deptName=:1 and s.type=3 and s.sendTime>=?3 and s.sendTime<=?4 and state<4")
    public abstract Integer countCollect2(String posKey, Integer orgId, Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s where s.deptId=:3 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.type=3 and s.sendTime>=?4 and s.sendTime<=?5 and state<4")
    public abstract Integer countCollect2(Integer leftThreshold, Integer rightThreshold, Integer orgId, Date beginSendTime,
                                          Date endSendTime) throws Exception;

    /**
     * Reverse of getSendDeptId: pages through ids of departments that received records from orgId,
     * matched by a LIKE pattern on the receiver's name. Rows whose deptId is null or 0 are
     * dropped, so 0 never appears among the ids.
     */
    @OQL("select s.deptId from ReceiveBase s  where s.sourceDeptId=:3 and s.dept.deptName like?4 and s.deptId is not null and s.deptId<>0  and s.sendTime>=?5 and s.sendTime<=?6 group by deptId order by deptId asc limit ?1,?2")
    public abstract List<Integer> getReceiveDeptId(int start, int pageSize, Integer orgId, String orgName,
                                                   Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select s.deptId from ReceiveBase s  where s.sourceDept.leftValue>=?3 and s.sourceDept.rightValue<=?4 and s.dept.deptName like?5 and s.deptId is not null and s.deptId<>0  and s.sendTime>=?6 and s.sendTime<=?7 group by deptId order by deptId asc limit ?1,?2")
    public abstract List<Integer> getReceiveDeptId(int start, int pageSize, Integer leftThreshold, Integer rightThreshold, String orgName,
                                                   Date beginSendTime, Date endSendTime) throws Exception;

    /**
     * Unpaged receiver-id forms; unlike the other lookups, they declare no checked exception.
     */
    @OQL("select s.deptId from ReceiveBase s where s.sourceDeptId=:1 and s.deptId is not null and s.deptId<>0  and s.dept.deptName like?2 and s.sendTime>=?3 and s.sendTime<=?4 group by deptId order by deptId asc ")
    public abstract List<Integer> getReceiveDeptId(Integer orgId, String orgName, Date beginSendTime, Date endSendTime);

    @OQL("select s.deptId from ReceiveBase s where s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and s.deptId is not null and s.deptId<>0  and s.dept.deptName like?3 and s.sendTime>=?4 and s.sendTime<=?5 group by deptId order by deptId asc ")
    public abstract List<Integer> getReceiveDeptId(Integer leftThreshold, Integer rightThreshold, String orgName, Date beginSendTime,
                                                   Date endSendTime);

    /**
     * Counts state 0 records, the last part of the state<6 split.
     */
    @OQL("select count(s) from ReceiveBase s  where deptId=:2 and s.sourceDept.deptName=?1 and state=0 and s.sendTime>=?3 and s.sendTime<=?4")
    public abstract Integer countNoAccepted(String posKey, Integer orgId, Date beginSendTime, Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s  where deptId=:3 and s.sourceDept.leftValue>=?1 and s.sourceDept.rightValue<=?2 and state=0 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countNoAccepted(Integer leftThreshold, Integer rightThreshold, Integer orgId, Date beginSendTime,
                                        Date endSendTime) throws Exception;

    @OQL("select count(s) from ReceiveBase s  where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and s.sourceDept.deptName=?1 and state=0 and s.sendTime>=?4 and s.sendTime<=?5")
    public abstract Integer countNoAccepted(String posKey, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                            Date endSendTime) throws Exception;

    /**
     * Counts receipts owned by orgId within the window that pass two subqueries: the receipt must
     * be linked to targetDeptId through ReceiptDept, and its document must be among targetDeptId's
     * ReceiveBase records.
     */
    @OQL("select count(1) from Receipt where deptId=:1 and receiptId in (select receiptId from ReceiptDept r where r.deptId=:2) and sendTime>=?3 and sendTime<=?4 and documentId in (select r.documentId from ReceiveBase r where r.deptId=:2)")
    public abstract Integer countRecept(Integer orgId, Integer targetDeptId, Date beginSendTime, Date endSendTime)
            throws Exception;

    /**
     * The receipt owner may be any department inside the bounds, while the target stays the single
     * department bound to :3.
     */
    @OQL("select count(1) from Receipt s where s.dept.leftValue>=?1 and s.dept.rightValue<=?2 and receiptId in (select receiptId from ReceiptDept r where r.deptId=:3) and sendTime>=?4 and sendTime<=?5 and documentId in (select r.documentId from ReceiveBase r where r.deptId=:3)")
    public abstract Integer countRecept2(Integer leftThreshold, Integer rightThreshold, Integer orgId, Date beginSendTime,
                                        Date endSendTime) throws Exception;

    /**
     * The receipt owner, the ReceiptDept link and the ReceiveBase record are each matched by the
     * same bounds, so a receipt counts if any department in range is linked and any received its
     * document.
     */
    @OQL("select count(1) from Receipt s where s.dept.leftValue >= ?2 and s.dept.rightValue <= ?3 and receiptId in (select receiptId from ReceiptDept r where r.dept.leftValue >= ?2 and r.dept.rightValue <= ?3) and sendTime>=?4 and sendTime<=?5 and documentId in (select r.documentId from ReceiveBase r where r.dept.leftValue >= ?2 and r.dept.rightValue <= ?3)")
    public abstract Integer countRecept(Integer orgId, Integer leftThreshold, Integer rightThreshold, Date beginSendTime,
                                        Date endSendTime) throws Exception;
}
