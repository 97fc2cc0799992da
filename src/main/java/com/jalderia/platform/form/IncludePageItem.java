/*
 * Page item that, when executed, includes the stored page path through the current request's
 * forward context; the constructor passes nulls to PageItem and sets only the title.
 */
package com.jalderia.platform.form;

import net.cyan.arachne.RequestContext;
import net.cyan.valmiki.form.PageItem;

/**
 * 包含指定页面的PageItem
 */
public class IncludePageItem extends PageItem
{
    private String page;

    public IncludePageItem(String page, String title)
    {
        super(null, null, null, null);

        this.page = page;
        setTitle(title);
    }

    @Override
    public void execute() throws Exception
    {
        RequestContext.getContext().getForwardContext().include(page);
    }
}
