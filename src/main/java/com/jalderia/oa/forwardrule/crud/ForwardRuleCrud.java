/*
 * Backs the forward-rule admin pages. The list view shows a paged, searchable table of rules whose
 * row buttons and double-click call show with a forward of "read" or "edit". createShowView then
 * builds a read-only dialog for "read" and an editable form for anything else. The insert and
 * update hooks stamp the audit user id and time on the entity before it is stored. The constructor
 * sorts the list by updatedTime, newest first, which is the field those hooks refresh.
 */
package com.jalderia.oa.forwardrule.crud;

import com.jalderia.oa.forwardrule.entity.ForwardRule;
import com.jalderia.oa.forwardrule.enums.ForwardWay;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.crud.Actions;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SystemCrudUtils;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.arachne.exts.ParameterCheck;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;

@Service(url = "/oa/forwardrule/rule")
public class ForwardRuleCrud extends BaseNormalCrud<ForwardRule, Integer>
{
    /**
     * Forward values passed from the list buttons to show and checked again in createShowView;
     * only READ is tested, so EDIT and any other value get the editable form.
     */
    private static final String READ = "read";
    private static final String EDIT = "edit";

    static
    {
        // Runs once when the class loads, so the URL pattern is registered before any request
        // reaches this service.
        ParameterCheck.addNoCheckURL("/oa/forwardrule/*");
    }

    @UserId
    @NotCondition
    private Integer userId;

    @Like
    private String ruleName;

    private ForwardWay forwardWay;

    @Like
    private String prefix;

    /**
     * Builds the list page: search components at the top, one column per rule field, an operations
     * column, and query, add and delete buttons.
     */
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("规则名称：", "ruleName");
        view.addComponent("前缀：", "prefix");

        view.addComponent("转发方式：", "forwardWay");

        view.addColumn("规则名称", "ruleName").setWidth("200").setAlign(Align.left);
        view.addColumn("前缀", "prefix").setWidth("250").setAlign(Align.left);
        view.addColumn("最终服务器ip", "finalServerIp").setWidth("250").setAlign(Align.left);
        view.addColumn("转发方式", "forwardWay").setWidth("150").setAlign(Align.center);
        view.addColumn("转发配置地址", "configAddress").setWidth("350").setAlign(Align.left);
        view.addColumn("对外IP", "externalIp").setWidth("350").setAlign(Align.left);

        // Both buttons open the same show method; only the forward constant differs, and it
        // decides the dialog's mode.
        view.addColumn("操作", new CUnion(new Component[]{
                new CButton("查看", Actions.show(READ)),
                new CButton("编辑", Actions.show(EDIT))
        })).setWidth("150").setAlign(Align.left);

        view.addButton(Buttons.query());
        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());

        // The literal 'read' must stay equal to READ, or a double-click would open the editable
        // form instead of the read-only one.
        view.setOnDblClick("show(${ruleId},'read')");

        return view;
    }

    @Override
    public boolean beforeInsert() throws Exception
    {
        // super.beforeInsert runs first, so these stamps overwrite anything it sets; created and
        // updated share one Date, so a new rule starts with equal times.
        super.beforeInsert();
        Date date = new Date();
        getEntity().setCreatedUserId(getUserId());
        getEntity().setUpdatedUserId(getUserId());
        getEntity().setCreatedTime(date);
        getEntity().setUpdatedTime(date);

        return true;
    }

    @Override
    public boolean beforeUpdate() throws Exception
    {
        // Only the updated pair is touched, so the created user and time stay as they were loaded.
        super.beforeUpdate();
        getEntity().setUpdatedUserId(getUserId());
        getEntity().setUpdatedTime(new Date());

        return true;
    }

    @Override
    public String show(Integer key, String forward) throws Exception
    {
        // The forward returned by super.show is dropped; the page name comes from
        // SystemCrudUtils.editForward instead.
        super.show(key, forward);
        return SystemCrudUtils.editForward("", this);
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        String forward = getForward();
        // The null check sends a missing forward to the editable branch rather than throwing.
        if (forward != null && forward.equals(READ))
        {
            // Every field, including the two text areas, gets the readOnly property, and Close is
            // the only button, so nothing can be saved from this mode.
            view.addComponent("规则名称", "ruleName").setProperty("readOnly", null);
            view.addComponent("前缀", "prefix").setProperty("readOnly", null);
            view.addComponent("最终服务器ip", "finalServerIp").setProperty("readOnly", null);
            view.addComponent("转发方式", "forwardWay").setProperty("readOnly", null);
            view.addComponent("转发配置地址", "configAddress").setProperty("readOnly", null);
            view.addComponent("对外IP", "externalIp").setProperty("readOnly", null);
            view.addComponent("信息补充", new CTextArea("infoSupplement")).setProperty("readOnly", null);
            view.addComponent("具体描述", new CTextArea("detailedDesc")).setProperty("readOnly", null);

            view.addButton(Buttons.close());
        } else
        {
            // In edit mode the two long fields use CTextArea, matching their varchar(4000)
            // columns, and the others show example placeholders.
            view.addComponent("规则名称", "ruleName", true);
            view.addComponent("前缀", "prefix", true);
            view.addComponent("最终服务器ip", "finalServerIp", true);
            view.addComponent("转发方式", "forwardWay", true);
            view.addComponent("转发配置地址", "configAddress", true)
                    .setProperty("placeholder", "例如：/xxx/xxx/nginx_oa.conf");
            view.addComponent("对外IP", "externalIp", true)
                    .setProperty("placeholder", "例如对外的nginx和框架服务的服务器地址");
            view.addComponent("信息补充", new CTextArea("infoSupplement"), true)
                    .setProperty("placeholder",
                            "例如记录云浮互联网区的nginx转发到政务云的具体某个nginx再转发或再转发到信创云区的nginx");
            view.addComponent("具体描述", new CTextArea("detailedDesc"), true)
                    .setProperty("placeholder",
                            "nginx的转发配置、rewrite.xml的配置");
            view.addDefaultButtons();
        }

        return view;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public ForwardRuleCrud()
    {
        // Newest-updated rules come first; beforeUpdate refreshes updatedTime, so an edited rule
        // moves to the top.
        addOrderBy("updatedTime", OrderType.desc);
    }

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }

    public ForwardWay getForwardWay()
    {
        return forwardWay;
    }

    public void setForwardWay(ForwardWay forwardWay)
    {
        this.forwardWay = forwardWay;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
}
