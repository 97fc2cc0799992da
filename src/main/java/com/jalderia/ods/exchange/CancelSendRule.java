package com.jalderia.ods.exchange;

import com.jalderia.platform.organ.UserInfo;

import net.cyan.commons.annotation.ParamName;

/**
 * 判断一个发文是否可取消规则
 *
 */
public interface CancelSendRule
{
    /**
     * 判断send是否可以取消
     * @param send 发文稿元数据
     * @param userInfo 当前用户
     * @return 如果允许取消则返回true
     * @throws Exception
     */
    public boolean cancelable(@ParamName("send") Send send,
                              @ParamName("userInfo") UserInfo userInfo) throws Exception;
}
