/*
 * Paged HTTP listing of the items in one sync run, with a title filter and actions to push one
 * item, only the unsynced items, or every item through ArchiveSynService. The synId field comes
 * from the request and scopes both the single-entity lookup and every sync call. The bulk actions
 * first attach the request's progress object as the service listener, so the client can follow how
 * far the run has got. The current user id is passed on so the finished run can be announced.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CHref;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/archive/synitem")
public class ArchiveSynItemQuery extends BaseQueryCrud<ArchiveSynItem, Long>
{
    @Inject
    private ArchiveSynService service;

    /**
     * 当前用户ID
     */
    @UserId
    private Integer userId;

    /**
     * 同步ID
     */
    private Integer synId;

    /**
     * 文件标题
     */
    @Like("archive.title")
    private String title;

    /**
     * Archive is force-loaded because the title filter and most columns read archive.* paths; rows
     * are sorted by document date, newest first.
     */
    public ArchiveSynItemQuery()
    {
        addForceLoad("archive");
        addOrderBy("archive.docTime", OrderType.desc);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getSynId()
    {
        return synId;
    }

    public void setSynId(Integer synId)
    {
        this.synId = synId;
    }

    /**
     * The key is only archiveId; it is unique only together with this query's synId, which
     * getEntity adds back.
     */
    public Long getKey(ArchiveSynItem entity) throws Exception
    {
        return entity.getArchiveId();
    }

    public ArchiveSynItem getEntity(Long key) throws Exception
    {
        return service.getDao().getArchiveSynItem(synId, key);
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);
        view.addComponent("文件名称", "title");

        view.addColumn("文件名称", "archive.title").setWrap(true);
        view.addColumn("原文号", "archive.sendNumber").setWidth("90").setWrap(true);
        view.addColumn("文件日期", new FieldCell("archive.docTime").setFormat("yyyy-MM-dd")).setWidth("90");
        // Status text is success when syned is true, failure when an error text is present, and
        // not synced otherwise; an item with syned false and an empty error shows as not synced.
        view.addColumn("状态", "syned?'同步成功':((error!=null&&error.length()>0)?'同步失败':'未同步')").setAlign(Align.center).setWidth("90");
        view.addColumn("错误信息", "error").setWrap(true).setWidth("300");
        // The link text is empty when the archive has no instanceId, so rows without a flow show
        // no visible link.
        view.addColumn("文件处理笺", new CHref("${archive.instanceId!=null?'文件处理笺':''}").setAction("openFlow(${archive.instanceId})")).setWidth("80");

        // Each row's button passes its own archiveId to synItem, which combines it with this
        // query's synId.
        view.addColumn("同步", new CButton("同步", "synItem(${archiveId})"));

        view.addButton(Buttons.query());
        view.addButton(new CButton("同步未同步的文件", "synNoSyneds()"));
        view.addButton(new CButton("同步所有文件", "syn()"));

        view.importJs("/ods/archive/synitem.js");

        return view;
    }

    /**
     * Unlike the bulk actions, no listener is set here, so the service keeps whatever listener it
     * already holds.
     */
    @Service(method = HttpMethod.post)
    public void synItem(Long archiveId) throws Exception
    {
        service.synItem(synId, archiveId);
    }

    /**
     * The route carries synId in its path; the run covers every item, including ones already
     * synced.
     */
    @Service(method = HttpMethod.post, url = "/ods/archive/syn/{synId}/start")
    public void syn() throws Exception
    {
        // The cast holds because ArchiveSynProgressInfo implements ArchiveSynListener.
        service.setListener((ArchiveSynListener)
            RequestContext.getContext().getProgressInfo(ArchiveSynProgressInfo.class));
        service.syn(synId, userId);
    }

    @Service(method = HttpMethod.post)
    public void synNoSyneds() throws Exception
    {
        service.setListener((ArchiveSynListener)
           RequestContext.getContext().getProgressInfo(ArchiveSynProgressInfo.class));
        service.synNoSyned(synId, userId);
    }
}
