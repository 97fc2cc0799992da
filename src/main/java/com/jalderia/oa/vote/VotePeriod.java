package com.jalderia.oa.vote;

/**
 * 生成记录时间周期
 */
public enum VotePeriod
{
    /**
     * NONE means no periodic records are generated; INDEFINITE means records are generated at
     * irregular times.
     */
    NONE,       //没有
    WRRK,       //周
    MONTH,      //月
    YEAR,       //年
    QUARTER,    //季度,
    INDEFINITE  //不定期执行
}
