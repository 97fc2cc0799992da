/*
 * Holds the state of a department-then-object selector, all set through bean setters: the
 * component id, the chosen department, the app id and an optional set of allowed departments.
 * Listing and keyword search are exposed as services. Both go through getItems, which rejects a
 * missing or disallowed department before calling the subclass's loadItems. queryItems then
 * filters that result by display text.
 */
package com.jalderia.platform.commons.components;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.OrganDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 选择部门所属对象（如用户）的组件：先选部门，再列出部门下的对象，也可以按关键字查询
 */
public abstract class PageDeptOwnedSelector
{
    /**
     * 列表中的一项：id是选中后提交的值，text是显示的文本，description是附加说明（如所属部门）
     */
    public static class Item
    {
        private String id;

        private String text;

        private String description;

        public Item()
        {
        }

        public Item(String id, String text)
        {
            this.id = id;
            this.text = text;
        }

        public Item(String id, String text, String description)
        {
            this.id = id;
            this.text = text;
            this.description = description;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }
    }

    /**
     * Static injected providers shared by all instances; deptServiceProvider is protected so that
     * subclasses can use it.
     */
    @Inject
    protected static Provider<DeptService> deptServiceProvider;

    @Inject
    private static Provider<OrganDao> organDaoProvider;

    /**
     * 组件ID，未设置时用getDefaultId
     */
    private String id;

    /**
     * 当前选中的部门
     */
    protected Integer deptId;

    /**
     * The app the selector is used for
     */
    private String appId;

    /**
     * 可以选择的部门，为null表示不限制
     */
    private Collection<Integer> authDeptIds;

    public PageDeptOwnedSelector()
    {
    }

    protected abstract String getDefaultId();

    /**
     * 列出部门下的对象，没有对象时可返回null
     */
    protected abstract List<Item> loadItems(Integer deptId) throws Exception;

    public String getId()
    {
        // An explicitly set id wins; otherwise the subclass default is returned on each call.
        return id == null ? getDefaultId() : id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    public void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    protected OrganDao getOrganDao()
    {
        // Fetched from the provider on every call rather than cached.
        return organDaoProvider.get();
    }

    /**
     * 列出选中部门下的对象；没有选中部门或部门不在可选范围内时为空列表
     */
    @Service
    public List<Item> getItems() throws Exception
    {
        // && binds tighter than ||, so this reads as follows: there is no department, or a
        // restriction exists and excludes it. An empty restriction set therefore blocks every
        // department, while null allows all.
        if (deptId == null || authDeptIds != null && !authDeptIds.contains(deptId))
            return new ArrayList<Item>();

        List<Item> items = loadItems(deptId);
        // A null from loadItems becomes an empty list, so callers can iterate without a null
        // check.
        return items == null ? new ArrayList<Item>() : items;
    }

    /**
     * 按关键字查询选中部门下的对象，匹配显示文本
     */
    @Service
    public List<Item> queryItems(String keyword) throws Exception
    {
        List<Item> result = new ArrayList<Item>();
        // Search reuses getItems, so the department check applies and only the current department
        // is searched. The description is not matched.
        for (Item item : getItems())
        {
            if (Tools.matchText(item.getText(), keyword))
                result.add(item);
        }
        return result;
    }
}
