package com.jalderia.platform.log;

/**
 * 表示操作日志的动作的枚举
 *
 */
public enum LogAction
{
    /**
     * 新增对象
     */
    add,

    /**
     * 修改对象
     */
    modify,

    /**
     * 删除对象
     */
    delete
}
