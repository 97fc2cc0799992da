/*
 * Admin screens at /interface/function for listing and editing InterfaceFunction records. They
 * offer a paged list filtered by name and a dialog for name, url patterns and validity. After any
 * change the update time is stamped under the "interface" key, the same name InterfaceCache is
 * registered with.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.UpdateTimeService;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CTextArea;

/**
 * 接口功能的维护
 */
@Service(url = "/interface/function")
public class InterfaceFunctionCrud extends BaseNormalCrud<InterfaceFunction, Integer>
{
    /**
     * The filter value is compared against the function name with like matching.
     */
    @Like
    private String functionName;

    public InterfaceFunctionCrud()
    {
        // Turns on change logging; the list is then sorted by functionId.
        setLog(true);
        addOrderBy("functionId");
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("接口名称", "functionName");

        view.addColumn("接口名称", "functionName").setWidth("200");
        view.addColumn("url", "urls").setWrap(true);

        // A null valid flag is shown as valid.
        view.addColumn("有效性", "(valid==null||valid)?'有效':'无效'");

        view.defaultInit();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("接口名称", "functionName");

        // FunctionItem splits these entries on whitespace, commas or semicolons, and * matches one
        // name without slash or dot.
        view.addComponent("url", new CTextArea("urls"));

        // Offers "true" and "false" as the two choices for valid.
        view.addComponent("有效性", new CCombox("valid", new KeyValue[]{
                new KeyValue("true", "有效"), new KeyValue("false", "无效")}
        ));

        view.addDefaultButtons();

        return view;
    }

    @Override
    public void afterChange() throws Exception
    {
        super.afterChange();

        //更新缓存
        UpdateTimeService.updateLastTime("interface", new Date());
    }
}
