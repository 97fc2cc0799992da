package com.jalderia.oa.leaveword;

/**
 * 留言的状态
 */
public enum LeaveWordState
{
    /**
     * 草稿,未发布
     */
    draft,

    /**
     * 未受理
     */
    noAccepted,

    /**
     * 已受理
     */
    accepted,

    /**
     * 已结束
     */
    end
}
