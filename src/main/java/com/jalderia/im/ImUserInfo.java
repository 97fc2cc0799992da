/*
 * Holds one friend's id and display name as a plain bean; FriendGroupInfo collects these into its
 * groups.
 */
package com.jalderia.im;

/**
 * 好友列表中的一个好友
 */
public class ImUserInfo
{
    private Integer userId;

    private String userName;

    public ImUserInfo()
    {
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
