/*
 * Chooses the SQL column type of an item's data column.
 */
package com.jalderia.platform.stat;

/**
 * 数据项的数据类型，目前有整数，浮点数两种
 */
public enum StatDataType
{
    INTEGER, NUMBER
}
