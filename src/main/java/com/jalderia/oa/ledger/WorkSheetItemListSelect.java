/*
 * Serves the selection list at /oa/ledger/worksheet for plain OdWorkSheetItem rows and saves each
 * choice as a DocumentRelation. saveDocument creates and saves a new Ledger when no id is given.
 * It then loads the flow instance, stores the link with the instance's text as its name and the
 * current time, and returns the ledger id so later picks can reuse it.
 */
package com.jalderia.oa.ledger;

import com.jalderia.oa.ledger.dao.LedgerDao;
import com.jalderia.oa.ledger.entity.DocumentRelation;
import com.jalderia.oa.ledger.entity.Ledger;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdWorkSheetItem;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.Date;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/ledger/worksheet")
public class WorkSheetItemListSelect extends OdWorkSheetItemListSelect<OdWorkSheetItem>
{
    @Inject
    private LedgerDao dao;

    /**
     * Left empty so this view gets no hide button.
     */
    @Override
    protected void addHideButton(PageTableView view)
    {

    }

    @ObjectResult
    @Service
    @Transactional
    public Integer saveDocument(Long instanceId, Integer ledgerId, String stepId, String type) throws Exception
    {
        if (ledgerId == null)
        {
            Ledger ledger = new Ledger();
            dao.save(ledger);
            ledgerId = ledger.getLedgerId();
        }

       OdFlowInstance od =  dao.get(OdFlowInstance.class, instanceId);

        DocumentRelation dr = new DocumentRelation();
        dr.setInstanceId(instanceId);

        dr.setLedgerId(ledgerId);
        dr.setStepId(stepId);
        dr.setType(type);
        dr.setTime(new Date());
        dr.setName(od.toString());

        dao.save(dr);

        return ledgerId;
    }
}
