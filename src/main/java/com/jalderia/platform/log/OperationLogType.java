/*
 * Persistent list of object types that appear in operation logs, keyed in PFOPERATIONLOGTYPE by
 * the class name held in type, with orderId used for sorting.
 */
package com.jalderia.platform.log;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 操作日志的对象类型，类型为对象的类名，显示名称为以类名为键的消息
 *
 */
@Entity(table = "PFOPERATIONLOGTYPE", keys = "type")
public class OperationLogType
{
    @ColumnDescription(type = "varchar(250)")
    private String type;

    private Integer orderId;

    public OperationLogType()
    {
    }

    /**
     * Builds a row for one class name and leaves orderId null.
     */
    public OperationLogType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
