/*
 * Names five statistic kinds for sending and signing statistics.
 */
package com.jalderia.ods.stat;

/**
 * 发文和公文签发的统计类型
 */
public enum SendStatType
{
    sendNumber, redHead, dept, month, year;
}
