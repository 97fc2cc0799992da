/*
 * View for the "switch" template page, holding an ordered list of link items, each with an id,
 * title, url and selected flag. It also holds a title, page title and remark that are localized
 * each time they are read.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.language.Language;

public class SwitchPageView extends AbstractPageView<SwitchPageView>
{
    /**
     * Link entry with no setters; the three-argument constructor leaves it unselected.
     */
    public static class SwitchItem
    {
        private String id;

        private String title;

        private String url;

        private boolean selected;

        public SwitchItem(String id, String title, String url)
        {
            this(id, title, url, false);
        }

        public SwitchItem(String id, String title, String url, boolean selected)
        {
            this.id = id;
            this.title = title;
            this.url = url;
            this.selected = selected;
        }

        public String getId()
        {
            return id;
        }

        public String getTitle()
        {
            return title;
        }

        public String getUrl()
        {
            return url;
        }

        public boolean isSelected()
        {
            return selected;
        }
    }

    /**
     * Kept in insertion order; getItems returns this same list, so callers who add to it change
     * the view.
     */
    private List<SwitchItem> items = new ArrayList<SwitchItem>();

    public SwitchPageView()
    {
        // Selects the template page; setPage comes from AbstractPageView.
        setPage("switch");
    }

    public void add(String id, String title, String url, boolean selected)
    {
        items.add(new SwitchItem(id, title, url, selected));
    }

    public void add(String id, String title, String url)
    {
        items.add(new SwitchItem(id, title, url, false));
    }

    public List<SwitchItem> getItems()
    {
        return items;
    }

    protected String title;

    public String getTitle()
    {
        // The raw text is stored and translated on every read through Language.getWord, with the
        // text itself as the second argument and the owning crud as the third. Null is returned as
        // null without a lookup. pageTitle and remark follow the same rule.
        return title == null ? null : Language.getLanguage().getWord(title, title, getCrud());
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    protected String pageTitle;

    public String getPageTitle()
    {
        return pageTitle == null ? null : Language.getLanguage().getWord(pageTitle, pageTitle, getCrud());
    }

    public void setPageTitle(String pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    protected String remark;

    public String getRemark()
    {
        return remark == null ? null : Language.getLanguage().getWord(remark, remark, getCrud());
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
