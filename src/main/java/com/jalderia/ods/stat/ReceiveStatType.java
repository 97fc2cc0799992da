/*
 * Names four statistic kinds: type, month, year and dept.
 */
package com.jalderia.ods.stat;

public enum ReceiveStatType
{
    type, month, year, dept
    ;
}
