/*
 * Read-only query screens at /interface/log over InterfaceLog records keyed by a string, with the
 * newest first. The list filters by user name, url and function name with like matching, and shows
 * request, result and error columns. Its view links pass a forward name, which createShowView
 * turns into a dialog showing the one matching text field.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.crud.Actions;
import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SystemCrudUtils;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CTextArea;

/**
 * 接口日志的查询
 */
@Service(url = "/interface/log")
public class InterfaceLogQuery extends BaseQueryCrud<InterfaceLog, String>
{
    /**
     * Filters on the linked user's userName, while the list's userName column shows the login name
     * stored on the log.
     */
    @Like("user.userName")
    private String userName;

    @Like
    private String url;

    @Like("function.functionName")
    private String functionName;

    public InterfaceLogQuery()
    {
        addOrderBy("logTime", OrderType.desc);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    @Override
    public String show(String key, String forward) throws Exception
    {
        // The base show runs first, but the page returned is always the edit forward, whatever
        // super.show returned.
        super.show(key, forward);

        return SystemCrudUtils.editForward("", this);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("用户", "userName");
        view.addComponent("接口名称", "functionName");
        view.addComponent("url", "url");

        // There are two user columns: the linked user's name and the login name recorded on the
        // log.
        view.addColumn("用户", "user.userName").setWidth("120");
        view.addColumn("登录名", "userName").setWidth("120");
        view.addColumn("接口名称", "function.functionName").setWidth("120");
        view.addColumn("url", "url").setWidth("200").setAutoExpand(true).setWrap(true);
        view.addColumn("方法名称", "methodString").setWidth("120");

        view.addColumn("验证方式", "authorizationName").setWidth("100").setAlign(Align.left);
        view.addColumn("method", "httpMethod").setWidth("70").setAlign(Align.center);
        view.addColumn("请求时间", "logTime");
        view.addColumn("ip", "ip").setWidth("120").setWrap(true);

        view.addColumn("结果", "code").setWidth("80").setAlign(Align.left);

        view.addColumn("错误信息", "message").setWidth("250").setWrap(true);
        // Each link calls show with a forward name that createShowView maps to a field.
        view.addColumn("错误日志", new CHref("查看").setAction(Actions.show("error"))).setWidth("80");

        view.addColumn("请求内容", new CHref("查看").setAction(Actions.show("requestBody"))).setWidth("80");
        view.addColumn("响应内容", new CHref("查看").setAction(Actions.show("responseBody"))).setWidth("80");

        view.defaultInit();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        String forward = getForward();

        String title = null;

        // For example, the request-body link passes requestBody, which gives a dialog whose text
        // area is bound to requestBody.
        if("error".equals(forward))
            title = "错误信息";
        else if("requestBody".equals(forward))
            title = "请求内容";
        else if("responseBody".equals(forward))
            title = "响应内容";

        if(title != null)
        {
            SimpleDialogView view = new SimpleDialogView();

            view.setPage("/platform/commons/edit_big.ptl");

            view.addComponent(title, new CTextArea(forward));
            view.addButton(Buttons.close());

            return view;
        }

        // Any other forward gets no view.
        return null;
    }
}
