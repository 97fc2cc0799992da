package com.jalderia.oa.diary;

/**
 * 日志查询范围
 *
 * 
 */
public enum  DiaryQueryType
{
    /**
     * 我的日志
     */
    myDiary,

    /**
     * 全部
     */
    allDiary
}
