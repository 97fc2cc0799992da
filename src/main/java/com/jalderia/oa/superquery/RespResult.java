/*
 * Holds one search type's results: the current page of data, counts, paging values, a permission
 * flag and a legend of per-category counts. The paging getters replace missing or non-positive
 * values with defaults. initLegendList keeps at most one legend entry per category value.
 */
package com.jalderia.oa.superquery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 综合查询里一种查询类型的结果：当前页的数据、分页、各分类的数量(图例)和是否有权限
 *
 * @param <T> 每条数据的类型
 */
public class RespResult<T>
{
    /**
     * The type is fixed at construction and has no setter.
     */
    private final SearchType type;

    /**
     * 当前页的数据
     */
    private List<T> data;

    /**
     * 当前分类的总数
     */
    private Integer total = 0;

    /**
     * 所有分类的总数
     */
    private Integer allCount = 0;

    private Integer pageNo;

    private Integer pageSize;

    /**
     * 没有指定每页条数时的每页条数
     */
    private int defPageSize = 10;

    /**
     * 是否有权限查询
     */
    private boolean auth = true;

    /**
     * 各分类的名称、值和数量，数量为null表示没有查询
     */
    private final List<Map<String, Object>> legendList = new ArrayList<>();

    public RespResult(SearchType type)
    {
        this.type = type;
    }

    public SearchType getType()
    {
        return type;
    }

    public List<T> getData()
    {
        return data;
    }

    public void setData(List<T> data)
    {
        this.data = data;
    }

    public Integer getTotal()
    {
        return total;
    }

    public void setTotal(Integer total)
    {
        this.total = total;
    }

    public Integer getAllCount()
    {
        return allCount;
    }

    public void setAllCount(Integer allCount)
    {
        this.allCount = allCount;
    }

    public int getPageNo()
    {
        // Null, 0 or negative values all read as page 1.
        return pageNo == null || pageNo < 1 ? 1 : pageNo;
    }

    public void setPageNo(Integer pageNo)
    {
        this.pageNo = pageNo;
    }

    public int getPageSize()
    {
        // With pageSize null or 0, the default of 10 is used unless setDefPageSize changed it. A
        // valid pageSize always wins.
        return pageSize == null || pageSize < 1 ? defPageSize : pageSize;
    }

    public void setPageSize(Integer pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setDefPageSize(int defPageSize)
    {
        this.defPageSize = defPageSize;
    }

    public boolean isAuth()
    {
        return auth;
    }

    public void setAuth(boolean auth)
    {
        this.auth = auth;
    }

    public List<Map<String, Object>> getLegendList()
    {
        // Returns the live list, so additions made here bypass the value check in initLegendList.
        return legendList;
    }

    /**
     * 设置一个分类的图例，同一个值的分类只保留最后一次设置的
     *
     * @param name  分类名称
     * @param value 分类的值
     * @param count 分类的数量，null表示没有查询
     */
    public void initLegendList(String name, String value, Integer count)
    {
        // value must not be null, since equals is called on it. Re-setting a category moves it to
        // the end: legends A, B followed by A again become B, A.
        legendList.removeIf(legend -> value.equals(legend.get("value")));
        // A linked map keeps the keys in the order name, value, count.
        Map<String, Object> legend = new LinkedHashMap<>();
        legend.put("name", name);
        legend.put("value", value);
        legend.put("count", count);
        legendList.add(legend);
    }
}
