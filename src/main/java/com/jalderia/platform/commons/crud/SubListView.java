/*
 * A paged table view whose page is set to "sublist", listing records under a parent.
 */
package com.jalderia.platform.commons.crud;

/**
 * 子列表视图，显示某个父对象下的记录
 */
public class SubListView extends PageTableView
{
    public SubListView()
    {
        super(true);
        setPage("sublist");
    }
}
