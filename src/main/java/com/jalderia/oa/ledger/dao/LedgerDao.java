package com.jalderia.oa.ledger.dao;

import com.jalderia.oa.ledger.entity.DocumentRelation;
import com.jalderia.oa.ledger.entity.MailRelation;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 台账服务
 *
 */
public abstract class LedgerDao extends GeneralDao
{
    //根据台账Id获取最后一条办件关联数据
    @OQL("select d from DocumentRelation d where d.ledgerId=:1 order by time desc limit 1")
    public abstract DocumentRelation getLastDocumentRelation(Integer ledgerId)
            throws Exception;

    //获取一条流程中已使用的流程Ids
    @OQL("select stepId from DocumentRelation where ledgerId=:1")
    public abstract List<String> getListInstanceIds(Integer ledgerId);

    //根据台账Id获取办件关联数据
    @GetByField("ledgerId")
    public abstract List<DocumentRelation> getDocumentRelationByLedgerId(
            Integer ledgerId) throws Exception;

    //修改台账的状态为完成状态
    @OQLUpdate("update Ledger set state=2 where ledgerId=:1")
    public abstract void finishedLedger(Integer ledgerId) throws Exception;

    //根据台账Id获取最后一条邮件关联数据
    @OQL("select mr from MailRelation mr where mr.ledgerId=:1 order by time desc limit 1")
    public abstract MailRelation getLastMailRelation(Integer ledgerId)
            throws Exception;

    //根据台账Id获取邮件关联数据
    @GetByField("ledgerId")
    public abstract List<MailRelation> getMailRelationsByLedgerId(Integer ledgerId)
            throws Exception;

}
