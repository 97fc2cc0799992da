/*
 * Plain bean that carries one problem's exported statistics: its name, average score, vote count
 * and participant count. Nothing here computes or checks the values; callers fill them through the
 * setters before export.
 */
package com.jalderia.oa.vote;

/**
 * 问题分组导出类，用于导出票数、平均分、参与人数
 */
public class VoteExport
{
    //问题名称
    private String problemName;
    //平均分
    private Float voteAveage;
    //票数
    private Integer voteSum;
    //参与人数
    private Integer userSum;

    public String getProblemName()
    {
        return problemName;
    }

    public void setProblemName(String problemName)
    {
        this.problemName = problemName;
    }

    public Integer getUserSum()
    {
        return userSum;
    }

    public void setUserSum(Integer userSum)
    {
        this.userSum = userSum;
    }

    public Float getVoteAveage()
    {
        return voteAveage;
    }

    public void setVoteAveage(Float voteAveage)
    {
        this.voteAveage = voteAveage;
    }

    public Integer getVoteSum()
    {
        return voteSum;
    }

    public void setVoteSum(Integer voteSum)
    {
        this.voteSum = voteSum;
    }
}
