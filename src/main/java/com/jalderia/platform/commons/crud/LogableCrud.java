/*
 * Lets a crud decide for each operation whether that operation is logged.
 */
package com.jalderia.platform.commons.crud;

public interface LogableCrud
{
    /**
     * 本次操作是否写日志
     *
     * @return 返回true表示本次操作需要写日志,false表示本次操作不需要写日志
     */
    public boolean isLog();
}
