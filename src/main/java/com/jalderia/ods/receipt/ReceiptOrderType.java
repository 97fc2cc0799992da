package com.jalderia.ods.receipt;

/**
 * 回执单部门排序方式
 *
 */
public enum ReceiptOrderType
{
    /**
     * 按接收部门排列
     */
    RECEIPT_DEPT,

    /**
     * 按机构树排列
     */
    ORGAN_DEPT,

    /**
     * 按反馈时间排列
     */
    REPLYTIME
}
