/*
 * Orders objects by the sort position of the user each one refers to. Subclasses supply the user
 * id, and the comparator looks up that user's sort record through the organ DAO, caching each
 * lookup per comparator instance. Objects with no user, no sort record or no order id get
 * Integer.MAX_VALUE and so sort at the end.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.Tools;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 用户比较器
 *
 */
public abstract class UserComparator<T> implements Comparator<T>
{
    @Inject
    private static Provider<OrganDao> daoProvider;

    private OrganDao dao;

    private OrganDao getDao()
    {
        if(dao == null)
            dao = daoProvider.get();

        return dao;
    }

    private Map<Integer,UserSort> map = new HashMap<Integer ,UserSort>();

    public UserSort getUserSort(Integer userId) throws Exception
    {
        // containsKey is used instead of a null check so that a user with no sort record is
        // remembered and not queried again.
        if(map.containsKey(userId))
            return map.get(userId);

        UserSort userSort = getDao().getUserSort(userId);

        map.put(userId, userSort);

        return userSort;
    }

    public int getOrderId(T t) throws Exception
    {
        Integer userId = getUserId(t);
        if(userId == null)
        {
            return Integer.MAX_VALUE;
        }

        UserSort userSort = getUserSort(userId);
        if(userSort == null)
            return Integer.MAX_VALUE;

        Integer orderId = userSort.getOrderId();
        if(orderId == null)
            return Integer.MAX_VALUE;

        return orderId;
    }

    public abstract Integer getUserId(T t) throws Exception;

    @Override
    public int compare(T o1, T o2)
    {
        try
        {
            int orderId1 = getOrderId(o1);
            int orderId2 = getOrderId(o2);
            return Integer.compare(orderId1, orderId2);
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
            return 0;
        }
    }
}
