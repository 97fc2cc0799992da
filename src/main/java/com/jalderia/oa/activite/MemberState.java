package com.jalderia.oa.activite;

/**
 * 参会人员状态
 *
 */
public enum  MemberState
{
    /**报名**/
    applying,
    /**参与**/
    participation,
    /**失败**/
    fail,
    /**接受邀请**/
    invite,

    /**不参与**/
    nonparticipation


}
