/*
 * Decides from a UserState's type, start date and end date whether the state still holds, and
 * turns a state into a coloured HTML label. Day comparisons format both dates with the same
 * pattern and compare the strings, so they follow the default time zone. LEAVE and OUTWORK stay
 * valid across days until their end time, while any other state counts only on the day it was set.
 * ifNeedInit applies this rule to reset stored rows and displayStateFont applies it on its own to
 * render them.
 */
package com.jalderia.oa.state.util;

import com.jalderia.oa.state.entity.UserState;
import com.jalderia.oa.state.entity.UserStateType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 *
 */
public class DateStatusUtil
{
    public static boolean isToday(Date time)
    {
        return isThisTime(time, "yyyy-MM-dd");
    }

    //判断该自定义格式的时间是否是当前时间
    private static boolean isThisTime(Date time, String pattern)
    {
        // A fresh formatter on each call, because SimpleDateFormat is not thread-safe and these
        // methods are static.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(time);
        String now = sdf.format(new Date());
        return param.equals(now);
    }

    //判断userState是否要执行初始化状态操作
    public static boolean ifNeedInit(UserState userState)
    {
        //①判断userState的结束时间
        //只要用户状态endTime不为空，结束时间在当前时间之前，需要初始化
        if (userState.getEndTime() != null && userState.getEndTime().before(new Date()))
        {
            return true;
        }
        // ②判断userState的状态
        // 状态为请假或外勤，且结束时间在当前时间之后，不需要初始化
        if ((userState.getUserStateType() == UserStateType.LEAVE || userState.getUserStateType() == UserStateType.OUTWORK)
                && (userState.getEndTime() != null && userState.getEndTime().after(new Date())))
        {
            return false;
        } else
        {
            // ③其余情况需要判断状态设置时间是否是今天
            // 不是今天，则需要执行初始化
            return !isToday(userState.getStateDate());
        }

    }

    /**
     * 按照状态生成相应颜色的字体
     *
     * @param state     状态
     * @param endTime   结束时间
     * @param stateDate 开始时间
     * @return 带样色效果的字体
     */
    public static String displayStateFont(Object state, Date endTime, Date stateDate)
    {
        String res = "";

        // 请假出勤时间不在今天内，状态显示为在岗
        if (notLeaveAndOutwork(state, endTime, stateDate) || stateNotSetToday(state, stateDate))
        {
            res = "<font color=\"green\">在岗</font>";
        } else
        {
            if (UserStateType.AWAY.equals(state))
            {
                res = "<font color=\"gray\">离开</font>";
            } else if (UserStateType.BUSY.equals(state))

            {
                res = "<font color=\"red\">忙碌</font>";
            } else if (UserStateType.WORKING.equals(state))

            {
                res = "<font color=\"green\">在岗</font>";
            } else if (UserStateType.NOTDISTURB.equals(state))

            {
                res = "<font color=\"black\">勿扰</font>";
            } else if (UserStateType.MEETING.equals(state))

            {
                res = "<font color=\"purple\">会议</font>";
            } else if (UserStateType.OUTWORK.equals(state))

            {
                res = "<font color=\"silver\">外勤</font>";
            } else if (UserStateType.LEAVE.equals(state))

            {
                res = "<font color=\"olive\">请假</font>";
            }
        }

        // A state that matches no branch, such as null with a stateDate of today, returns the
        // empty string.
        return res;
    }

    //状态属于请假或外勤，但当前时间不在其开始与结束时间之内，返回true
    private static boolean notLeaveAndOutwork(Object state, Date endTime, Date stataDate)
    {
        if (state == UserStateType.OUTWORK || state == UserStateType.LEAVE)
        {

            // The window includes both ends, stateDate <= now <= endTime, and a null date on
            // either side counts as outside it.
            boolean isOutWorking = state == UserStateType.OUTWORK && endTime != null
                    && !endTime.before(new Date()) && stataDate != null && !stataDate.after(new Date());

            boolean isLeaving = state == UserStateType.LEAVE && endTime != null && !endTime.before(new Date())
                    && stataDate != null && !stataDate.after(new Date());

            return !isLeaving && !isOutWorking;
        }
        return false;
    }

    // 设置时间为空，或状态不是请假或外勤且设置时间不是今天，返回true
    private static boolean stateNotSetToday(Object state, Date stateDate)
    {
        if (stateDate == null)
        {
            return true;
        } else
        {
            return state != UserStateType.OUTWORK && state != UserStateType.LEAVE && !isToday(stateDate);
        }
    }

}
