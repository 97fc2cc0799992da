/*
 * Data access for business ledgers, their items, their exports and the flow instances used for
 * exports. Each abstract method runs the OQL query written in its annotation, with :n and ?n
 * referring to the nth argument.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.flow.OdFlowInstance;

import java.sql.Date;
import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class OaBusinessLedgerDao extends GeneralDao
{
    @OQL("select m from OaBusinessLedgerExport m where m.id = :1")
    public abstract OaBusinessLedgerExport getOaBusinessLedgerExport(Integer id) throws Exception;

    /**
     * Flow instances of one department with state 0 or 1, started between the two dates inclusive
     * and of the given business, ordered by start time.
     */
    @OQL("select t from com.jalderia.ods.flow.OdFlowInstance t where t.deptId=:1 and t.state in (0, 1) " +
            "and t.startTime>=:2 and t.startTime<=:3 and t.businessId=?4 order by t.startTime")
    public abstract List<OdFlowInstance> getOdFlowInstanceList(Integer deptId, Date startTime, Date endTime, Integer businessId);

    /**
     * Ledgers in any of the given departments whose business type's type code is among the given
     * types.
     */
    @OQL("select m from OaBusinessLedger m where m.deptId in :1 and m.business.type.type in ?2")
    public abstract List<OaBusinessLedger> getOaBusinessLedgerByDeptId(Collection<Integer> departIds,
                                                                       String[] types) throws Exception;

    /**
     * The argument is matched against ledgerId despite its name.
     */
    @OQL("select i from OaBusinessLedgerItem i where i.ledgerId = :1")
    public abstract List<OaBusinessLedgerItem> getOaBusinessLedgerItemById(Integer businessId) throws Exception;

    /**
     * Deletes the items for one ledger, form name and field name triple.
     */
    @OQLUpdate("delete from OaBusinessLedgerItem i where i.ledgerId = :1 and i.formName = :2 and i.fieldName = :3")
    public abstract void deleteOaBusinessLedgerItemByBusinessId(Integer businessId, String formName, String fieldName) throws Exception;

    /**
     * Fetches the single item for the same triple that the delete above uses.
     */
    @OQL("select i from OaBusinessLedgerItem i where i.ledgerId = :1 and i.formName = :2 and i.fieldName = :3")
    public abstract OaBusinessLedgerItem getOaBusinessLedgerItemByBusinessId(Integer businessId, String formName, String fieldName) throws Exception;

}
