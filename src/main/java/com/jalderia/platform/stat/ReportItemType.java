package com.jalderia.platform.stat;

/**
 * 统计报表项的类型
 *
 */
public enum ReportItemType
{
    /**
     * Pulls a value from a stat data item.
     */
    STATITEM,/**统计数据项*/
    /**
     * Computed from other item codes.
     */
    EXPRESSION/**统计表达式*/
}
