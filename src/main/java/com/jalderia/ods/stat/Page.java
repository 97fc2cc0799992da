/*
 * Holds the paging state of a stats list, fixed at construction from the requested page, the page
 * size and the full result collection, and derives the page count and the previous and next flags
 * from them.
 */
package com.jalderia.ods.stat;

import java.util.Collection;

/**
 * 统计页面的分页信息：当前页、每页条数、总条数和总页数
 */
public class Page
{
    /**
     * 当前页，从1开始
     */
    private final int currentPage;

    /**
     * 每页条数
     */
    private final int pageSize;

    /**
     * 总条数
     */
    private final int totalCount;

    /**
     * @param currentPage 当前页，为null时是第1页
     * @param pageSize    每页条数
     * @param all         所有记录，只用于计算总条数，可以为null
     */
    public Page(Integer currentPage, int pageSize, Collection<?> all)
    {
        // A null, zero or negative page becomes 1; there is no upper bound, so page 9 of 3 pages
        // stays 9 and isHasNext then reports false.
        this.currentPage = currentPage == null || currentPage < 1 ? 1 : currentPage;
        this.pageSize = pageSize;
        this.totalCount = all == null ? 0 : all.size();
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    /**
     * 总页数，没有记录时为1页
     */
    public int getPageCount()
    {
        // A non-positive page size would divide by zero below, so it yields one page, as an empty
        // list does.
        if (totalCount == 0 || pageSize <= 0)
            return 1;

        // Rounds up with integer arithmetic: 21 records at 10 per page give (21 + 9) / 10 = 3
        // pages.
        return (totalCount + pageSize - 1) / pageSize;
    }

    public boolean isHasPrevious()
    {
        return currentPage > 1;
    }

    public boolean isHasNext()
    {
        return currentPage < getPageCount();
    }
}
