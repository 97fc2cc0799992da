/*
 * Result for the hot-word analysis page. It holds a title, a typed list of matched snippets and a
 * legend list of maps keyed name, value and selected. Legends are added one at a time, replacing
 * any with the same name, and can then be sorted by count.
 */
package com.jalderia.ods.hotwords;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 热词分析返回给页面的结果：公文标题、各热词出现次数的图例和命中热词的片段
 */
public class RespResult<T>
{
    /**
     * 公文标题
     */
    private String title;

    /**
     * 命中热词的片段
     */
    private List<T> data;

    /**
     * 热词图例，每项包括名称name、次数value和是否选中selected
     */
    private List<Map<String, Object>> legendList;

    public RespResult()
    {
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<T> getData()
    {
        return data;
    }

    public void setData(List<T> data)
    {
        this.data = data;
    }

    public List<Map<String, Object>> getLegendList()
    {
        return legendList;
    }

    /**
     * 加入一个热词的图例，同名的图例只保留最后加入的
     *
     * @param name     热词，空字符串表示全部热词
     * @param count    出现次数
     * @param selected 是否选中
     */
    public void initLegendList(String name, int count, boolean selected)
    {
        // The list is created with the first legend, so getLegendList returns null until then.
        if (legendList == null)
            legendList = new ArrayList<Map<String, Object>>();

        // An older entry with the same name is removed first, so a replaced legend moves to the
        // end. name must not be null, because it is compared with equals.
        legendList.removeIf(legend -> name.equals(legend.get("name")));

        Map<String, Object> legend = new LinkedHashMap<String, Object>();
        legend.put("name", name);
        legend.put("value", count);
        legend.put("selected", selected);
        legendList.add(legend);
    }

    /**
     * 图例按出现次数从多到少排列
     */
    public void legendListSort()
    {
        // Sorts in place by descending count; for example, counts 3, 7, 5 become 7, 5, 3. Reading
        // values back as Integer works because initLegendList boxes the int count.
        if (legendList != null)
            legendList.sort((a, b) -> Integer.compare((Integer) b.get("value"), (Integer) a.get("value")));
    }
}
