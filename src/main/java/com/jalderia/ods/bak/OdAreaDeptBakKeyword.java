package com.jalderia.ods.bak;

/**
 * 关键词
 */
public enum OdAreaDeptBakKeyword
{
    /**
     * Near-synonymous Chinese terms, per the comments; each is kept as a separate keyword.
     */
    SUPERVISION, //督办
    INSPECT, //督查
    SUPERVISOR, //督导
    EXAMINE, // 督察
    NOTIFY, // 通知
    MEETING, // 会议
    MEET // 开会
}
