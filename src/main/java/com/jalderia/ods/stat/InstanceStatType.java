/*
 * Names four statistic kinds: user, dept, month and year.
 */
package com.jalderia.ods.stat;

public enum InstanceStatType
{
    user,dept,month,year;
}
