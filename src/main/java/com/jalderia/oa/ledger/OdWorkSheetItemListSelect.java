/*
 * Lists work-sheet steps in a page table so the user can pick flow documents to attach to a
 * ledger. initView builds the filter fields, buttons and columns. Each row's select button calls
 * addDocument from the imported ledger script with the instance id, the current ledgerId, the step
 * id and the document type. whereStep adds the step filters to the query. When a ledgerId is set,
 * it refills ids from that ledger, and steps whose id is in the list are left out.
 */
package com.jalderia.oa.ledger;

import com.jalderia.oa.ledger.dao.LedgerDao;
import com.jalderia.ods.flow.AbstractOdWorkSheetItemList;
import com.jalderia.ods.flow.OdWorkSheetItem;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.List;

import net.cyan.crud.annotation.NotIn;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.HrefCell;
import net.cyan.crud.view.components.CLabel;
import net.cyan.nest.annotation.Inject;

public abstract class OdWorkSheetItemListSelect<T extends OdWorkSheetItem> extends AbstractOdWorkSheetItemList<T>
{

    @Inject
    private LedgerDao dao;
    @NotIn("step.stepId")
    private List<String> ids;
    private Integer ledgerId;

    public List<String> getIds()
    {
        return ids;
    }

    public void setIds(List<String> ids)
    {
        this.ids = ids;
    }

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    @Override
    protected void initView(PageTableView view) throws Exception
    {
        view.setHasCheckbox(false);
        view.addComponent("标题", "title").setWidth("75px");
        view.addComponent("时间", "time_start", "time_end");
        view.addComponent("来自", "sourceName");
        view.addComponent("来文单位", "sourceDept");


        view.addButton(Buttons.query());

        addCatalogButton(view);

        addHideButton(view);

        addNoReadEndButton(view);

        addConsignButton(view);


        // setOrderFiled gives the query path used when the table is sorted by this column.
        view.addColumn("标题", new HrefCell(new FieldCell("titleText"))).setOrderFiled("od.document.title");

        view.addColumn("类型", new CLabel("${typeName}").setClass("${'type_'+od.type}"))
                .setAlign(Align.center).setWidth("40").setWrap(true);


        view.addColumn("来自", "sourceName").setOrderFiled("step.sourceName").setWidth("130").setWrap(true);

        view.addColumn("来文时间", new FieldCell("receiveTime").setFormat("yyyy-MM-dd\nHH:mm:ss"))
                .setOrderFiled("step.receiveTime").setWidth("80").setAlign(Align.center).setWrap(true);

        view.addColumn("环节", "nodeName").setOrderFiled("step.nodeName").setAlign(Align.left)
                .setWidth("70").setWrap(true);

        view.addColumn("状态", new CLabel("${od.state}")
                .setColor("${od.state.name()=='unclosed'?'red':''}"))
                .setOrderFiled("od.state")
                .setWidth("50");


        // ledgerId is joined into the script text as it stands; when it is null, Java writes the
        // word null into the call.
        view.addColumn("操作", Buttons.getButton("选择", "addDocument(${od.instanceId},"
                + ledgerId + ",${stepId},'${od.type}')"));
        view.importJs("/ods/flow/worksheet.js");
        view.importJs("/oa/ledger/js/ledger.js");
        view.importCss("/ods/flow/worksheet.css");
    }

    @Override
    protected void whereStep(StringBuilder buffer) throws Exception
    {
        if (ledgerId != null)
        {
            ids = dao.getListInstanceIds(getLedgerId());
            // An empty result is set to null rather than left as an empty list for the not in
            // condition. When ledgerId is null, ids keeps whatever was set through setIds.
            if (ids.size() == 0)
            {
                ids = null;
            }

        }
        // Each condition begins with a space and and, so it extends a where clause that the caller
        // has already started.
        buffer.append(" and step.receiveTime>=?time_start and step.receiveTime<=?time_end " +
                "and step.sourceName like ?sourceName");

        buffer.append(" and step.hidden=:hidden");

        buffer.append(" and step.state in ?states");

        buffer.append(" and step.stepId not in ?ids");

    }
}
