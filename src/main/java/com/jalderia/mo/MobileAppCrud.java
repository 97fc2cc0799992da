/*
 * Standard create, edit and list screens for MobileApp records: a dialog edits the app name and
 * code with the default buttons, and a paged table lists the same two fields.
 */
package com.jalderia.mo;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Service;

@Service(url = "/mo/app")
public class MobileAppCrud extends BaseNormalCrud<MobileApp,Integer>
{

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("应用名称", "appName");
        view.addComponent("应用编码", "appCode");

        view.addDefaultButtons();

        return view;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addColumn("应用名称", "appName");
        view.addColumn("应用编码", "appCode");

        view.defaultInit();

        return view;
    }
}
