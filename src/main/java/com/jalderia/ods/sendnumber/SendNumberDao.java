/*
 * Declares the storage queries for send number definitions and their usage logs. It builds on
 * OdFlowDao, so flow queries are available on the same object. Lists are sorted by department,
 * then orderId. A clear-type update leaves numbers without a type instead of deleting them.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.ods.flow.OdFlowDao;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;

/**
 * 发文字号的存储：字号、字号的使用记录
 */
public abstract class SendNumberDao extends OdFlowDao
{
    @LoadByKey
    public abstract SendNumber getSendNumber(Integer sendNumberId) throws Exception;

    @OQL("select p from SendNumber p where p.deptId=:1 order by orderId")
    public abstract List<SendNumber> getSendNumbers(Integer deptId) throws Exception;

    /**
     * Sorting by deptId before orderId keeps each department's numbers together when several
     * departments are queried.
     */
    @OQL("select p from SendNumber p where p.deptId in :1 order by deptId, orderId")
    public abstract List<SendNumber> getSendNumbers(Collection<Integer> deptIds) throws Exception;

    /**
     * Looks up a log by instance, definition and the exact number text, returning a single log
     * object.
     */
    @OQL("select l from SendNumberLog l where l.instanceId=:1 and l.sendNumberId=:2 and l.sendNumberString=:3")
    public abstract SendNumberLog getSendNumberLog(Long instanceId, Integer sendNumberId, String sendNumberString)
            throws Exception;

    /**
     * The send numbers of deleted types are left without a type.
     */
    @OQLUpdate("update SendNumber set sendNumberTypeId=null where sendNumberTypeId in :1")
    public abstract void updateSendNumbersType(Integer[] sendNumberTypeIds) throws Exception;
}
