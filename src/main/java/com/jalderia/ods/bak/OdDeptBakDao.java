/*
 * Database access for department backups: it loads a backup, finds a document's latest send record
 * and a department's send numbers, and builds the receive query for a backup. The receive query's
 * arguments are numbered in the order they are added, and the type filter is added only when one
 * is given.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.sendnumber.SendNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 部门公文备份的数据库操作
 */
public abstract class OdDeptBakDao extends GeneralDao
{
    public OdDeptBak getOdDeptBak(Integer backId) throws Exception
    {
        // Loads by key, with OdDeptBak as the type.
        return load(OdDeptBak.class, backId);
    }

    /**
     * 公文的发送记录，发送过多次时取最后一次
     */
    @OQL("select s from Send s where documentId=:1 order by sendTime desc limit 1")
    public abstract Send getSendByDocumentId(Long documentId) throws Exception;

    /**
     * 部门可以使用的发文类型
     */
    @OQL("select n from SendNumber n where deptId=:1 order by orderId")
    public abstract List<SendNumber> getSendNumbers(Integer deptId) throws Exception;

    /**
     * 部门在一段时间内收到的收文，按来文时间排序
     *
     * @param startTime      开始时间，包括
     * @param endTime        结束时间，不包括
     * @param deptId         收文部门
     * @param receiveTypeIds 收文类别，为null时不限类别
     * @param status         收文状态的序号，0未接收，1已接收，2办理中，3已办结
     * @return 收文列表
     * @throws Exception 数据库操作异常
     */
    public List<Receive> getReceives(Date startTime, Date endTime, Integer deptId,
                                     Collection<Integer> receiveTypeIds, Collection<Integer> status) throws Exception
    {
        // Each status number indexes ReceiveState.values(), so 3 picks the fourth constant. A
        // number outside the enum throws, and so does a null status collection.
        List<ReceiveState> states = new ArrayList<ReceiveState>(status.size());
        for (Integer s : status)
            states.add(ReceiveState.values()[s]);

        // Argument positions must match :1 to :4, so this add order is fixed.
        List<Object> args = new ArrayList<Object>();
        args.add(deptId);
        args.add(startTime);
        args.add(endTime);
        args.add(states);

        StringBuilder oql = new StringBuilder("select r from Receive r where r.receiveBase.deptId=:1 " +
                "and r.receiveBase.sendTime>=:2 and r.receiveBase.sendTime<:3 and r.receiveBase.state in :4");
        // A null collection drops the filter. An empty collection still adds it as :5.
        if (receiveTypeIds != null)
        {
            oql.append(" and r.receiveTypeId in :5");
            args.add(receiveTypeIds);
        }
        // Sorts by the incoming document's send time, earliest first.
        oql.append(" order by r.receiveBase.sendTime");

        return oqlQuery(oql.toString(), Receive.class, args.toArray());
    }
}
