/*
 * Collects friends under a group id and name; the group identity is fixed at construction and
 * friends are added one at a time.
 */
package com.jalderia.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组及组内的好友，组id为0的是默认的常用联系人组
 */
public class FriendGroupInfo
{
    private Long groupId;

    private String groupName;

    /**
     * Starts empty, so getFriends never returns null. addFriend appends in call order and accepts
     * duplicates and null entries.
     */
    private List<ImUserInfo> friends = new ArrayList<ImUserInfo>();

    public FriendGroupInfo(Long groupId, String groupName)
    {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public Long getGroupId()
    {
        return groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    /**
     * Returns the live list, so callers can also add to it directly.
     */
    public List<ImUserInfo> getFriends()
    {
        return friends;
    }

    public void addFriend(ImUserInfo friend)
    {
        friends.add(friend);
    }
}
