/*
 * Lists the user states, each paired with its Chinese display label. getStateByValue finds a state
 * by that label and returns null when no label matches, which includes null input.
 */
package com.jalderia.oa.state.entity;

public enum UserStateType 
{
    WORKING("在岗"),LEAVE("请假"),MEETING("会议"),OUTWORK("外勤")
    ,NOTDISTURB("勿扰"),BUSY("忙碌"),AWAY("离开");
    private String state;

    UserStateType(String stateName)
    {
        state=stateName;
    }

    public String getState()
    {
        return state;
    }

    public static UserStateType getStateByValue(String userState)
    {
        for (UserStateType u :values())
        {
            if (u.state.equals(userState))
                return u;                  
        }
        return null;
    }

}
