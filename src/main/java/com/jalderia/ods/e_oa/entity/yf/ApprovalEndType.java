/*
 * Ways an approval can end, each persisted through the code given in its @EnumValue.
 */
package com.jalderia.ods.e_oa.entity.yf;

import net.cyan.thunwind.annotation.EnumValue;

public enum ApprovalEndType {

    //直接结束
    @EnumValue("1")
    directEnd,

    //结束并转发
    @EnumValue("2")
    endAndTurnSend,

    //结束并直接会议
    @EnumValue("3")
    endAndMeet
}
