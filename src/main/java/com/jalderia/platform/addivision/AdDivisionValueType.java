package com.jalderia.platform.addivision;

/**
 * 行政区划的值，相当于节点的value的值，可以取行政区划的ID、Code或者名称
 *
 */
public enum AdDivisionValueType
{
    /**
     * 行政区划的ID
     */
    ID,

    /**
     * 行政区划的CODE
     */
    CODE,

    /**
     * 行政区划的名称
     */
    NAME
}
