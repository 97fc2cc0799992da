/*
 * Demo flow step component that puts a DemoData object on the flow page before display, prints its
 * fields to standard output on save, links the source instance as a form body on receive pages,
 * and adds a test include page to the form with no name. The demoData field is shared between
 * calls on the same component instance. beforeShow and extractData each replace it, and saveData
 * reads whatever object it holds at that moment.
 */
package com.jalderia.ods.exts.demo;

import com.jalderia.ods.flow.AbstractOdFlowComponent;
import com.jalderia.ods.flow.FormBodyItem;
import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.ReceiveFlowPage;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.form.IncludePageItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.StringUtils;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.form.PageItem;

public class DemoFlowComponent extends AbstractOdFlowComponent
{
    public String getJsFile()
    {
        return "/ods/exts/demo/flow.js";
    }

    private DemoData demoData;

    public void beforeShow(OdFlowContext context) throws Exception
    {
        demoData = new DemoData();
        demoData.setXx("哈哈哈");
        demoData.setYy("ggggg");
        
        context.getFlowPage().setData(demoData);
    }

    public void extractData(OdFlowContext context) throws Exception
    {
        // The parent extraction runs first, then the field is replaced by a new empty DemoData, so
        // a later saveData prints the fields of this fresh object.
        super.extractData(context);
        
        demoData = new DemoData();
    }

    public void saveData(OdFlowContext context) throws Exception
    {
        super.saveData(context);

        System.out.println(demoData.getXx());
        System.out.println(demoData.getYy());
    }

    public void beforeSend(OdFlowContext context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
        super.beforeSend(context, receiverMap);
    }

    public List<FormBodyItem> getFormBodyItems(OdFlowContext context) throws Exception
    {
        OdFlowPage flowPage = context.getFlowPage();
        // Only a receive page that has a source instance yields one body item; any other page, or
        // a missing source, returns null as the base class does.
        if (flowPage instanceof ReceiveFlowPage)
        {
            OdFlowInstance sourceOdFlowInstance = ((ReceiveFlowPage) flowPage).getSourceOdFlowInstance();
            if (sourceOdFlowInstance != null)
            {
                FormBodyItem item = new FormBodyItem();
                item.setRoleName("收文");
                item.setInstance(sourceOdFlowInstance);
                return Collections.singletonList(item);
            }
        }

        return null;
    }

    public void deleteFlow(OdFlowInstance instance) throws Exception
    {
        super.deleteFlow(instance);
        
        System.out.println("删除流程");
    }

    public void initPageItems(List<PageItem> items, String formName, FlowComponentContext context) throws Exception
    {
        // The test page is added only for the form whose name is empty.
        if (StringUtils.isEmpty(formName))
        {
            items.add(new IncludePageItem("/ods/exts/demo/test.ptl", "测试页"));
        }
    }
}
