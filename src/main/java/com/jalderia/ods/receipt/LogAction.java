package com.jalderia.ods.receipt;

/**
 * 文件回执通知单日志类型
 */
public enum LogAction
{
    //添加
    add,
    //修改
    modify,
    //删除
    delete,
    //撤消
    cancel,
}
