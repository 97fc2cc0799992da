package com.jalderia.oa.vote;

/**
 * 排序方式
 */
public enum SortType
{
    /**
     * DEFAULT applies no ranking by average score or by vote count.
     */
    DEFAULT, //默认排序
    AVERAGE, //按均分排序
    COUNT //按票数排序
}
