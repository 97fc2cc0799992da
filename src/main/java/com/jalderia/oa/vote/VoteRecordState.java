package com.jalderia.oa.vote;

/**
 * 周期提交状态
 */
public enum VoteRecordState
{
    /**
     * The lowercase constant names are kept as they are because their name() text may be stored or
     * compared.
     */
    uncommitted, //未提交
    committed //已提交
}
