/*
 * Declares queries for send numbers and archive org codes in a department, and the data-access
 * framework builds each one from its annotation. An org code can be matched by send number, by
 * creating department, or by both.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.sendnumber.SendNumber;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ArchiveOrgCodeDao extends GeneralDao
{
    /**
     * Lists the department's send numbers, sorted by orderId.
     */
    @OQL("select p from SendNumber p where p.deptId=:1 order by orderId")
    public abstract List<SendNumber> getSendNumbers(Integer deptId);

    /**
     * Matches deptId, createDeptId and sendNumberId against the three arguments in the order
     * given.
     */
    @GetByField({"deptId", "createDeptId", "sendNumberId"})
    public abstract ArchiveOrgCode getOrgCodeByCreateDeptIdAndSendNumberId(Integer deptId, Integer createDeptId, Integer sendNumberId)
            throws Exception;

    /**
     * Matches only a code with no creating department, so it returns the code set for the send
     * number alone.
     */
    @OQL("select o from ArchiveOrgCode o where o.deptId=:1 and o.sendNumberId=:2 and o.createDeptId is null")
    public abstract ArchiveOrgCode getOrgCodeBySendNumberId(Integer deptId, Integer sendNumberId)
            throws Exception;

    /**
     * Matches only a code with no send number, so it returns the code set for the creating
     * department alone.
     */
    @OQL("select o from ArchiveOrgCode o where o.deptId=:1 and o.createDeptId=:2 and o.sendNumberId is null")
    public abstract ArchiveOrgCode getOrgCodeByCreateDeptId(Integer deptId, Integer createDeptId)
            throws Exception;
}
