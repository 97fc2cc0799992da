/*
 * Lists users for the user picker, either per department or by name search. The all flag switches
 * both paths between the DAO's plain and all-users queries. queryItems limits the search to the
 * subtree of the selected deptId, intersected with the authorised department ids when those exist.
 * It passes a limit of 10 and shows each user's department name alongside.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.components.PageDeptOwnedSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.annotation.Service;

/**
 * 用户选择组件
 *
 */
@Service
public class PageUserSelector extends PageDeptOwnedSelector
{
    private boolean all;

    public boolean isAll()
    {
        return all;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    protected String getDefaultId()
    {
        return "userselector";
    }

    protected List<Item> loadItems(Integer deptId) throws Exception
    {
        OrganDao organDao = getOrganDao();
        List<User> users = all ? organDao.getAllUsersInDept(deptId) : organDao.getUsersInDept(deptId);
        // An empty department yields null rather than an empty list.
        if (users.size() == 0)
            return null;

        List<Item> items = new ArrayList<Item>(users.size());
        for (User user : users)
        {
            items.add(new Item(user.getUserId().toString(), user.getUserName()));
        }

        return items;
    }

    @Override
    @Service
    public List<Item> queryItems(String keyword) throws Exception
    {
        DeptService service = deptServiceProvider.get();
        Collection<Integer> authDeptIds = getAuthDeptIds();

        if (deptId != null)
        {
            List<Integer> subDeptIds = service.getDept(deptId).allSubDeptIds();

            // A null authDeptIds means no restriction, so the subtree alone is used. Otherwise
            // only authorised ids inside the subtree remain.
            if (authDeptIds != null)
                subDeptIds.retainAll(authDeptIds);

            authDeptIds = subDeptIds;
        }

        List<User> users = service.getDao().queryUsersByName(keyword, authDeptIds, 10, all);

        List<Item> result = new ArrayList<Item>(users.size());
        for (User user : users)
        {
            result.add(new Item(user.getUserId().toString(), user.getUserName(), user.allDeptName()));
        }

        return result;
    }
}
