/*
 * Holds the result of one status request: the caller's own state and, for the department scope and
 * the leader scope, the number of people on leave and the number in other states. The two boolean
 * flags record whether each scope was counted. The count fields are Integer objects, so they stay
 * null until they are set.
 */
package com.jalderia.oa.state.dto;

/**
 * 用户状态统计dto
 */
public class UserStateDto
{
    private String state;

    private Integer deptCountLeave;

    /**
     * Equals the scope size minus those on leave. For example, 10 members with 3 on leave gives 7.
     */
    private Integer deptOherStates;

    private Integer leaderCountLeave;

    private Integer leaderOtherStates;

    private boolean hasDeptAccount;

    private boolean hasLeaderAccount;

    public Integer getDeptCountLeave() {
        return deptCountLeave;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDeptCountLeave(Integer deptCountLeave) {
        this.deptCountLeave = deptCountLeave;
    }

    public Integer getDeptOherStates() {
        return deptOherStates;
    }

    public void setDeptOherStates(Integer deptOherStates) {
        this.deptOherStates = deptOherStates;
    }

    public Integer getLeaderCountLeave() {
        return leaderCountLeave;
    }

    public void setLeaderCountLeave(Integer leaderCountLeave) {
        this.leaderCountLeave = leaderCountLeave;
    }

    public Integer getLeaderOtherStates() {
        return leaderOtherStates;
    }

    public void setLeaderOtherStates(Integer leaderOtherStates) {
        this.leaderOtherStates = leaderOtherStates;
    }

    public boolean isHasDeptAccount() {
        return hasDeptAccount;
    }

    public void setHasDeptAccount(boolean hasDeptAccount) {
        this.hasDeptAccount = hasDeptAccount;
    }

    public boolean isHasLeaderAccount() {
        return hasLeaderAccount;
    }

    public void setHasLeaderAccount(boolean hasLeaderAccount) {
        this.hasLeaderAccount = hasLeaderAccount;
    }
    public String getState() {
        return state;
    }
}
