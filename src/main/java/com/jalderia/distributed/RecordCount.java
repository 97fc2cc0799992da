/*
 * Holds one table's synchronization progress: two stored counts and a sort order, plus
 * remainCount, which is filled in at query time. Nothing here computes remainCount from the other
 * two counts. For recordCount 500 and synedCount 200, a caller that wants 300 must set it itself.
 */
package com.jalderia.distributed;

/**
 * 同步模式中一个表的记录数，对应DTRECORDCOUNT表的一行，remainCount为查询时统计的剩余记录数
 */
public class RecordCount
{
    /**
     * 表名
     */
    private String tableName;

    /**
     * 总记录数，-1表示未知
     */
    private Integer recordCount;

    /**
     * 已同步的记录数
     */
    private Integer synedCount;

    /**
     * 排序号
     */
    private Integer orderId;

    /**
     * 剩余未同步的记录数，不保存在表中
     */
    private int remainCount;

    public RecordCount()
    {
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * May be -1 as well as null, so arithmetic on it must check for both first.
     */
    public Integer getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount)
    {
        this.recordCount = recordCount;
    }

    public Integer getSynedCount()
    {
        return synedCount;
    }

    public void setSynedCount(Integer synedCount)
    {
        this.synedCount = synedCount;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    /**
     * remainCount is a primitive int, so it reads 0 until set, while the Integer counts start as
     * null.
     */
    public int getRemainCount()
    {
        return remainCount;
    }

    public void setRemainCount(int remainCount)
    {
        this.remainCount = remainCount;
    }
}
