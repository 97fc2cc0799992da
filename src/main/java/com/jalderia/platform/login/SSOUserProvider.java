package com.jalderia.platform.login;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserInfo;

/**
 * Implementations are beans named by a server's alias, or else its clientId. Returning null or an
 * empty id makes SSOService fall back to its own lookup.
 */
public interface SSOUserProvider
{
    /**
     * 根据传入的userId加载用户对象
     *
     * @param userId userUUId或userSourceId或其他
     * @return 返回找到的用户
     * @throws Exception 系统错误
     */
    public User getUser(String userId) throws Exception;

    /**
     * 根据外部传入的部门编号加载用户所在的部门
     *
     * @param user   单点登录加载的用户对象
     * @param deptId 外部传来的部门编号
     * @return 返回找到的部门
     * @throws Exception 系统错误
     */
    public Dept getDept(User user, String deptId) throws Exception;

    /**
     * 跳转到其他系统时，根据用户信息获得用户编号并生成地址传到其他系统
     * 此处的用户编号为对方系统能够识别的编号
     *
     * @param userInfo 用户信息
     * @return 返回用户编号
     * @throws Exception 系统错误
     */
    public String getUserId(UserInfo userInfo) throws Exception;

    /**
     * 跳转到其他系统时，根据用户当前部门获得需要传入的部门编号
     * 此处的部门编号为对方系统能够识别的编号
     *
     * @param userInfo 用户信息
     * @return 返回部门编号
     * @throws Exception 系统错误
     */
    public String getDeptId(UserInfo userInfo) throws Exception;
}
