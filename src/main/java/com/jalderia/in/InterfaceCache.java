/*
 * Turns every InterfaceFunction into a FunctionItem when the instance is built, then maps a
 * request url to the id of the first function whose patterns match it.
 */
package com.jalderia.in;

import com.jalderia.platform.annotation.CacheInstance;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 记录了功能视图和URL的对应关系的缓存
 */
@CacheInstance("interface")
public class InterfaceCache
{

    /**
     * This field is static, so it must be injected before any instance is built, because the
     * constructor uses it straight away.
     */
    @Inject
    private static Provider<InterfaceDao> daoProvider;

    private List<FunctionItem> functionItems = new ArrayList<FunctionItem>();

    /**
     * Reads the database eagerly; a DAO failure propagates and no cache instance is made.
     */
    public InterfaceCache() throws Exception
    {
        load();
    }

    private void load() throws Exception
    {
        for (InterfaceFunction function : daoProvider.get().getFunctions())
        {
            functionItems.add(new FunctionItem(function));
        }
    }

    /**
     * 获得某个url所对应的functionId，如果没有找到，返回null
     */
    public Integer getMatchFunctionId(String url)
    {
        // Items keep the DAO's functionId order, so when patterns overlap the lowest function id
        // wins.
        for (FunctionItem functionItem : functionItems)
        {
            if(functionItem.match(url))
                return functionItem.getFunctionId();
        }
        return null;
    }
}
