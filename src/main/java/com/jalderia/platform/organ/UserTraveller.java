package com.jalderia.platform.organ;

/**
 * 遍历User的方法
 *
 */
public interface UserTraveller
{
    /**
     * 处理用户的方法
     * @param user 用户
     * @throws Exception 处理异常
     */
    public void dispose(User user) throws Exception;
}
