package com.jalderia.oa.formsurvey;

/**
 * 记载状态
 *
 *
 */
public enum RecordState
{

    /**
     * Records move from unsaved to unsubmitted to submitted, then to passed or not passed.
     */
    NOSAVED, //未保存

    NOSUBMITED, //未提交

    SUBMITED, //已提交，未审核

    PASSED, //审核已通过

    NOPASSED; //审核未通过

}
