/*
 * Abstract GeneralDao that turns receiver strings into display names by loading users, departments
 * and stations by integer key; getInstance returns the instance from the injected static provider.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.Station;
import com.jalderia.platform.organ.User;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 流程接收者Dao
 *
 */
public abstract class FlowReceiverDao extends GeneralDao
{
    @Inject
    private static Provider<FlowReceiverDao> daoProvider;

    public static FlowReceiverDao getInstance()
    {
        return daoProvider.get();
    }

    /**
     * 获取指定接收者的对象名称
     *
     * @param receiver 接收者
     * @return 对象名称
     * @throws Exception 如果从数据库装载时发生错误
     */
    public String getReceiverName(String receiver) throws Exception
    {
        // Rules are checked in this order: empty gives ""; "$abc" gives "abc"; "@12" gives
        // department 12's name; "7@x" gives station 7's name; "abc#x" gives "abc"; anything else
        // is read as a user id.
        if (StringUtils.isEmpty(receiver))
            return "";

        if (receiver.startsWith("$"))
            return receiver.substring(1);

        int index = receiver.indexOf('@');
        // An "@" in first position marks a department id; non-numeric text such as "@x" returns
        // null.
        if (index == 0)
        {
            try
            {
                return getDeptName(Integer.valueOf(receiver.substring(1)));
            }
            catch (NumberFormatException ex)
            {
                return null;
            }
        }
        else if (index > 0)
            return getStationName(Integer.valueOf(receiver.substring(0, index)));

        // A "#" counts only after the first character; a string starting with "#" falls through to
        // user id parsing, which returns null for non-numeric text.
        index = receiver.indexOf('#');
        if (index > 0)
            return receiver.substring(0, index);

        try
        {
            return getUserName(Integer.valueOf(receiver));
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    /**
     * 获取指定用户的用户对象
     *
     * @param userId 用户主键
     * @return 用户对象
     * @throws Exception 如果从数据库装载时发生错误
    */
    public User getUser(Integer userId) throws Exception
    {
        // Loads the user by primary key; getUserName returns null when no user is found.
        return load(User.class, userId);
    }

    /**
     * 获取指定用户的姓名
     *
     * @param userId 用户主键
     * @return 用户姓名
     * @throws Exception 如果从数据库装载时发生错误
     */
    protected String getUserName(Integer userId) throws Exception
    {
        User user = getUser(userId);
        if (user == null)
            return null;

        return user.getUserName();
    }

    /**
     * 获取指定机构的机构名称
     *
     * @param deptId 机构主键
     * @return 机构名称
     * @throws Exception 如果从数据库装载时发生错误
     */
    protected String getDeptName(Integer deptId) throws Exception
    {
        // Like getStationName, this returns null when no row exists for the key.
        Dept dept = load(Dept.class, deptId);
        if (dept == null)
            return null;

        return dept.getDeptName();
    }

    /**
     * 获取指定岗位的岗位名称
     *
     * @param stationId 岗位主键
     * @return 岗位名称
     * @throws Exception 如果从数据库装载时发生错误
     */
    protected String getStationName(Integer stationId) throws Exception
    {
        Station station = load(Station.class, stationId);
        if (station == null)
            return null;

        return station.getStationName();
    }
}
