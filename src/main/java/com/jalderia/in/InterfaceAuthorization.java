package com.jalderia.in;

import javax.servlet.http.HttpServletRequest;

/**
 * Each implementation handles one kind of AuthInfo; accpet selects the implementation and check
 * then validates with it.
 */
public interface InterfaceAuthorization extends InterfaceErrorCode
{
    /**
     * 该验证方式是否接收某个认证参数对象
     * @param request 请求对象
     * @param authInfo 认证信息
     * @return 如果接收返回true，否则返回false
     */
    boolean accpet(HttpServletRequest request, AuthInfo authInfo);

    /**
     * 检查是否通过
     * @param request 请检对象
     * @param authInfo 认证信息对象
     * @param user 认证通过的用户
     * @throws com.jalderia.platform.commons.NoErrorException 验证不通过抛出异常
     */
    void check(HttpServletRequest request, AuthInfo authInfo, InterfaceUser user) throws Exception;
}
