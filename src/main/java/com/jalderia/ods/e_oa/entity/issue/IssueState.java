package com.jalderia.ods.e_oa.entity.issue;

/**
 * 议题状态
 */
public enum IssueState {
    //草稿
    draft,

    //交审核
    review,

    //已审核
    passed,

    //审核打回
    reviewReturn,

    /**
     * Only value here with no description; it sits between reviewReturn and alreadyMeet.
     */
    passedReturn,

    //已生成会议
    alreadyMeet

}
