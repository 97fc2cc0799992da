/*
 * Manages the pairing of leaders with their secretaries as a paged CRUD over Secretary entities
 * keyed by Integer. The list view filters on leaderName and secretaryName, which the @Like
 * annotations match against the leader's and the secretary's user names. The dialog edits leaderId
 * and secretaryId, and each of these fields is filled by its own PageUserSelector, which the
 * @Select annotations bind to the field.
 */
package com.jalderia.oa.secretary.crud;

import com.jalderia.oa.secretary.dao.LeaderSecretaryDao;
import com.jalderia.oa.secretary.entities.Secretary;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.PageUserSelector;

import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CData;
import net.cyan.nest.annotation.Inject;

/**
 * 领导秘书管理
 */
@Service(url = "/oa/secretary/list")
public class LeaderSecretaryCrud extends BaseNormalCrud<Secretary, Integer>
{
    @Inject
    private LeaderSecretaryDao leaderSecretaryDao;

    /**
     * Bound to the 领导 filter box of the list view, and matched with LIKE against the leader's user
     * name rather than the leader's id.
     */
    @Like("leader.userName")
    private String leaderName;

    @Like("secretary.userName")
    private String secretaryName;

    private PageUserSelector leaderSelector;

    private PageUserSelector secretarySelector;

    public String getLeaderName()
    {
        return leaderName;
    }

    public void setLeaderName(String leaderName)
    {
        this.leaderName = leaderName;
    }

    public String getSecretaryName()
    {
        return secretaryName;
    }

    public void setSecretaryName(String secretaryName)
    {
        this.secretaryName = secretaryName;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);

        view.addComponent("领导", "leaderName");
        view.addComponent("秘书", "secretaryName");

        view.addColumn("领导", "leader.userName").setWidth("250");
        view.addColumn("秘书", "secretary.userName").setAutoExpand(true);

        view.defaultInit(false);

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        // The text property shows the user name beside the id. It falls back to an empty string
        // when the association is null, as on a new record.
        CData data = view.addComponent("领导", "leaderId", true)
                .setProperty("text", getEntity().getLeader() == null ? "" : getEntity().getLeader().getUserName());
        // Once a record exists its leader field is read-only, so editing it can change only the
        // secretary.
        if (!isNew$())
        {
            data.setProperty("readOnly", "true");
        }
        view.addComponent("秘书", "secretaryId", true)
                .setProperty("text", getEntity().getSecretary() == null ? "" : getEntity().getSecretary().getUserName());
        view.addDefaultButtons();
        view.importCss("/oa/secretary/css/dialog.css");
        return view;
    }

    /**
     * The selector is created on first access, and later calls return the same instance, which
     * serves both the leaderId and entity.leaderId bindings.
     */
    @Select(field = {"leaderId", "entity.leaderId"})
    public PageUserSelector getLeaderSelector()
    {
        if (leaderSelector == null)
            leaderSelector = new PageUserSelector();
        return leaderSelector;
    }

    @Select(field = {"secretaryId", "entity.secretaryId"})
    public PageUserSelector getSecretarySelector()
    {
        if (secretarySelector == null)
            secretarySelector = new PageUserSelector();
        return secretarySelector;
    }
}
