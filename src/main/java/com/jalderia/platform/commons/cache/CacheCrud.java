/*
 * Admin list page served at /cache for inspecting one named Cache bean. The name, key and password
 * properties choose the cache, an optional single key and an alternative credential. loadList
 * fills the rows as Item objects whose values are shown as formatted JSON, and the delete and
 * clear operations remove entries. Every read or removal is gated by isPermitted; a denied call
 * loads nothing, returns false or 0, or does nothing.
 */
package com.jalderia.platform.commons.cache;

import com.jalderia.platform.commons.SuperPassword;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.cache.Cache;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.crud.DeletableCrud;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

@Service(url = "/cache")
public class CacheCrud extends BaseListCrud<CacheCrud.Item> implements DeletableCrud<CacheCrud.Item, String>
{
    /**
     * Serializes only properties whose type DataConvert counts as a base type, so nested objects
     * inside cached values are left out of the text.
     */
    private JsonSerializer serializer = new JsonSerializer(new Filter<PropertyInfo>()
    {
        public boolean accept(PropertyInfo o) throws Exception
        {
            return DataConvert.isBaseType(o.getType());
        }
    });

    private String name;
    private String key;
    private String password;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * One table row: a cache key as a string and its cached value; rows sort by key text.
     */
    public class Item implements Comparable<Item>
    {
        String key;

        Object value;

        public Item(String key, Object value)
        {
            this.key = key;
            this.value = value;
        }

        public Object getKey()
        {
            return key;
        }

        public Object getValue()
        {
            return value;
        }

        public String getValueString() throws Exception
        {
            if (value == null)
                return "null";

            // A failure to switch on formatting is ignored, and serialization still proceeds.
            try
            {
                serializer.setFormated(true);
            }
            catch (Throwable e)
            {
            }

            // The serializer is shared by all rows, so it is cleared after each value to keep one
            // row's text out of the next.
            serializer.serialize(value);
            String s = serializer.toString();
            serializer.clear();
            return s;
        }

        public int compareTo(Item o)
        {
            return key.compareTo(o.key);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Class<String> getKeyType()
    {
        return String.class;
    }

    public String getKey(Item item) throws Exception
    {
        return item.key;
    }

    protected void loadList() throws Exception
    {
        if (isPermitted())
        {
            Cache cache = Tools.getBean(Cache.class, name);
            List<Item> items = new ArrayList<Item>();

            // With no key filter, every key is listed, converted with toString. Otherwise only
            // that key is looked up, and a null value yields no row.
            if (StringUtils.isEmpty(key))
            {
                for (Object key : cache.getKeys())
                {
                    Object value = cache.getCache(key);
                    items.add(new Item(key.toString(), value));
                }
            }
            else
            {
                Object value = cache.getCache(key);
                if (value != null)
                    items.add(new Item(key, value));
            }

            setAllList(items);
        }
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("键", "key");

        view.addColumn("键", new FieldCell("key").setOrderable(false)).setWidth("350");
        view.addColumn("值", new FieldCell("valueString").setOrderable(false)).setWrap(true);

        view.addButton(Buttons.query());
        view.addButton(Buttons.delete());
        view.addButton("清空缓存", "window.clear();");

        view.importJs("/platform/commons/cache.js");
        return view;
    }

    /**
     * && binds before ||, so an online admin passes, and so does anyone whose non-null password
     * passes SuperPassword.check. For example, a caller with no login but a valid password is
     * allowed.
     */
    private boolean isPermitted() throws Exception
    {
        return userOnlineInfo != null && userOnlineInfo.isAdmin() ||
                password != null && SuperPassword.check(password);
    }

    public boolean remove(String key) throws Exception
    {
        if (!isPermitted())
            return false;

        Cache cache = Tools.getBean(Cache.class, name);
        cache.remove(key);

        return true;
    }

    /**
     * Returns the number of keys requested, not the number actually present in the cache.
     */
    public int removeAll(String[] keys) throws Exception
    {
        if (!isPermitted())
            return 0;

        Cache cache = Tools.getBean(Cache.class, name);
        for (String key : keys)
            cache.remove(key);

        return keys.length;
    }

    /**
     * Removes every key returned by getKeys, one at a time.
     */
    @Service
    public void clear() throws Exception
    {
        if (!isPermitted())
            return;

        Cache cache = Tools.getBean(Cache.class, name);

        for (Object key : cache.getKeys())
            cache.remove(key);
    }
}
