/*
 * Maintains the table that gives each user an order id. Users are listed by order id and filtered
 * by partial name and by departments ticked in a checkbox tree of authorised departments; rows can
 * be added, deleted and re-sorted. Adding creates sort records only for users who lack one,
 * numbering them consecutively from a starting value supplied by the base class.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.annotation.Like;
import net.cyan.nest.annotation.Inject;

@Service(url = "/UserSort")
public class UserSortCrud extends BaseNormalCrud<UserSort, Integer>
{
    @Inject
    private OrganDao dao;

    @Like("user.userName")
    private String userName;

    private List<Integer> deptIds;

    private AuthDeptTreeModel deptTree;

    public UserSortCrud()
    {
        // The user association is force-loaded because the name filter, the department condition
        // and the columns all read through it.
        addForceLoad("user");
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public List<Integer> getDeptIds()
    {
        return deptIds;
    }

    public void setDeptIds(List<Integer> deptIds)
    {
        this.deptIds = deptIds;
    }

    protected String getComplexCondition() throws Exception
    {
        // Matches users who belong to at least one of the chosen departments.
        return "exists d in user.depts : d.deptId in ?deptIds";
    }

    @Select(field = "deptIds")
    public AuthDeptTreeModel getDeptTree()
    {
        if (deptTree == null)
        {
            deptTree = new AuthDeptTreeModel();
            // Checkboxes allow several departments to be picked, and @Select binds the selection
            // to deptIds.
            deptTree.setShowBox(true);
        }

        return deptTree;
    }

    public String getOrderField()
    {
        return "orderId";
    }

    @Service(method = HttpMethod.post)
    @Transactional
    public void addUsers(Integer[] userIds) throws Exception
    {
        if (userIds != null)
        {
            // Zero means no number has been taken yet: the first new record asks
            // getOrderValue(true) for a value and each later one adds one, so a value of 40
            // numbers three new users 40, 41 and 42.
            int orderId = 0;

            for (Integer userId : userIds)
            {
                UserSort userSort = dao.getUserSort(userId);
                // Users who already have a sort record keep their existing order id and use up no
                // number.
                if (userSort == null)
                {
                    userSort = new UserSort();
                    userSort.setUserId(userId);
                    if (orderId == 0)
                        orderId = getOrderValue(true);
                    else
                        orderId++;
                    userSort.setOrderId(orderId);
                    dao.add(userSort);
                }
            }
        }
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();
        view.addComponent("用户名", "userName");
        view.addComponent("所属部门", "deptIds");

        view.addColumn("用户名", "user.userName").setWidth("120");
        view.addColumn("所属部门", "user.allDeptName()").setAutoExpand(true);

        view.addButton(Buttons.query());
        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());
        view.addButton(Buttons.sort());

        view.importJs("/platform/organ/usersort.js");

        return view;
    }
}
