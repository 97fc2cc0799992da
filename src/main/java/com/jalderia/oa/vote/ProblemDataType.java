package com.jalderia.oa.vote;

/**
 * 问题结果的数据类型
 */
public enum ProblemDataType
{
    /**
     * Decides how a problem's answer value is stored and entered; FILE answers are attachments.
     */
    STRING, //字符串
    TEXT, //文本
    INTEGER, //整数
    NUMBER, //小数
    DATE, //日期
    FILE //附件
}
