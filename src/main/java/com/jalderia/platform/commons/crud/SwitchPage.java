/*
 * Abstract Crud service whose default show action forwards to a page backed by a SwitchPageView.
 * Subclasses fill that view by overriding initView.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Default;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.Crud;

/**
 * 基于SwitchPage页面模板的Crud，用于显示几个页面链接
 */
@Service
@Default("show")
public abstract class SwitchPage extends Crud
{
    @Service(url = "/{@class}")
    public String show()
    {
        // Forwards to the target from getForward, passing this crud as the owner.
        return SystemCrudUtils.forward(getForward(), SwitchPage.this);
    }

    protected void initView(SwitchPageView view) throws Exception
    {

    }

    protected Object createView() throws Exception
    {
        // initView runs right after construction, so items a subclass adds there are already on
        // the view that is returned.
        SwitchPageView view = new SwitchPageView();
        initView(view);
        return view;
    }
}
