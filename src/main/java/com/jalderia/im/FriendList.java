/*
 * Sorts a user's friends into FriendGroupInfo buckets looked up by group id. The constructor seeds
 * a group with id 0, and addFriend sends any friend whose group id is null or matches no group
 * into it. Because getGroups exposes the live list, removing group 0 would make that fallback
 * fail.
 */
package com.jalderia.im;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据好友分组 获取好友列表
 *
 */
public class FriendList
{

    public FriendList()
    {
        this.addGroup(new FriendGroupInfo(new Long(0), "常用联系人"));
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor adds group 0.
     */
    private List<FriendGroupInfo> groups = new ArrayList<FriendGroupInfo>();

    public List<FriendGroupInfo> getGroups()
    {
        return groups;
    }

    public void addGroup(FriendGroupInfo friendGroupInfo)
    {
        groups.add(friendGroupInfo);
    }

    public FriendGroupInfo getGroupInfo(Long longgroupId)
    {
        for (FriendGroupInfo friendGroupInfo : groups)
        {
            if (friendGroupInfo.getGroupId().equals(longgroupId))
            {
                return friendGroupInfo;
            }
        }
        return null;
    }

    public void addFriend(ImUserInfo friend, Long groupId)
    {

        if (groupId == null)
            //如果为目标用户的groupId为null 则认为没有进行分组
            //增加到默认的常用联系人组里
            groupId = 0L;

        FriendGroupInfo friendGroupInfo = getGroupInfo(groupId);
        if (friendGroupInfo == null)
            friendGroupInfo = this.getGroupInfo(0L);
        friendGroupInfo.addFriend(friend);
    }
}
