package com.jalderia.platform.login;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;

/**
 * Abstract lookups are resolved by the fields named in their annotations. SSOService.checkClient
 * tries the key, then alias, then host, then clientId. forward tries alias, then host.
 */
public abstract class SSODao extends OrganDao
{
    /**
     * 获得用户在其他系统的对应编号
     *
     * @param userId    用户id
     * @return 返回用户在其他系统的对应编号
     */
    public String getUserSourceID(Integer userId) throws Exception
    {
        // Precondition: userId names an existing user, because the result is used without a null
        // check.
        User user = getUser(userId);
        return user.getSourceId();
    }

    /**
     * 获得部门在其他系统的对应编号
     *
     * @param deptId    部门id
     * @return 返回部门在其他系统的对应编号
     */
    public String getDeptSourceID(Integer deptId) throws Exception
    {
        // Precondition: deptId names an existing dept, because the result is used without a null
        // check.
        Dept dept = getDept(deptId);
        return dept.getSourceId();
    }

    /**
     * 根据用户在其他系统的对应编号获得用户对象
     *
     * @param id        用户在其他系统的编号
     * @return 返回用户
     */
    @GetByField("sourceId")
    public abstract User getUserBySourceId(String id) throws Exception;

    /**
     * 根据id加载客户端对象
     *
     * @param id 客户端id
     * @return 返回客户端对象
     */
    @LoadByKey
    public abstract SSOServer getSSOServer(Integer id) throws Exception;

    /**
     * 根据ip地址加载客户端对象
     *
     * @param host ip地址
     * @return 返回客户端对象
     */
    @GetByField("host")
    public abstract SSOServer getSSOServerByHost(String host);

    /**
     * forward looks a server up by alias before trying it as a host.
     */
    @GetByField("aliasName")
    public abstract SSOServer getSSOServerByAlias(String aliasName);

    /**
     * 根据clientId和ip地址加载客户端对象
     *
     * @param clientId clientId
     * @param host ip地址
     * @return 返回客户端对象
     */
    @GetByField({"clientId", "host"})
    public abstract SSOServer getSSOServerByClientIdAndHost(String clientId, String host);

    /**
     * 根据clientId加载客户端对象
     *
     * @param clientId clientId
     * @return 返回客户端对象
     */
    @GetByField("clientId")
    public abstract SSOServer getSSOServerByClientId(String clientId);
}
