/*
 * Pulls user records page by page from the remote organization interface. For each matched local
 * user in state 0 whose department names changed, it stores a pending change record. The resume
 * token lives in configuration, so each run continues where the last stopped. Users are matched by
 * UUID first and by phone second, and a matched user's source id goes to the first OrganSource
 * that accepts it.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.in.ListResult;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganSource;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.Inject;

public class OrganInterfaceChangeSynService
{
    @BeanList
    private List<OrganSource> organSources;

    @Inject
    private OrganInterfaceApi api;

    @Inject
    private OrganApiDao dao;

    /**
     * 保存用户信息下一次需要同步的标记字符串
     */
    public static final String USER_API_NEXT_TOKEN = "USER_API_NEXT_TOKEN";

    public OrganInterfaceChangeSynService()
    {
    }

    /**
     * Any failure is logged and swallowed so the job never throws; pages finished before the
     * failure keep their saved token.
     */
    public void syn()
    {
        try
        {
            synUserChanges();
        }
        catch (Exception ex)
        {
            Tools.log(ex);
        }
    }

    public void synUserChanges() throws Exception
    {
        // Resumes from the token saved by an earlier run.
        String nextToken = Tools.getConfig(USER_API_NEXT_TOKEN);

        for (; ; )
        {
            ListResult<UserInfo> listResult = api.getUserInfoList(nextToken);
            // An empty page ends the sync; the token only moves after a non-empty page.
            if (listResult.getItems().isEmpty())
            {
                break;
            }

            for (UserInfo userInfo : listResult.getItems())
            {
                saveUserChange(userInfo);
            }

            nextToken = listResult.getNextToken();

            // Saving after each page lets a later failure resume from the last finished page. An
            // empty token is not stored, though the loop still goes on with it.
            if (!StringUtils.isEmpty(nextToken))
                Tools.setConfig(USER_API_NEXT_TOKEN, nextToken);
        }
    }

    public void saveUserChange(UserInfo userInfo) throws Exception
    {
        String userId = userInfo.getUserId();

        // The remote user id is looked up as a local UUID; the phone number is only tried when
        // that finds nothing and a phone is present.
        User user = dao.getUserByUUID(userId);
        if (user == null && !StringUtils.isEmpty(userInfo.getPhone()))
        {
            user = dao.getUserByPhone(userInfo.getPhone());
        }

        // The state is unboxed here, and only state 0 users go any further.
        if (user != null && user.getState() == 0)
        {
            if (!StringUtils.isEmpty(userInfo.getSourceId()) && organSources != null)
            {
                for (OrganSource organSource : organSources)
                {
                    // The first source that reports saving the id ends the search.
                    if (organSource.saveUserSourceId(user, userInfo.getSourceId()))
                        break;
                }
            }

            //注销的人员不记录变动
            if (userInfo.getState() == 0)
            {
                // A remote record without a department list records nothing.
                if (userInfo.getDepts() == null)
                {
                    return;
                }

                // Remote allDeptName values are compared with each local department's
                // getAllName(1).
                List<String> newBureauNames = CollectionUtils.map(userInfo.getDepts(), UserDeptInfo::getAllDeptName);

                List<String> oldBureauNames = CollectionUtils.map(
                        user.getUserDepts(), (UserDept userDept) -> userDept.getDept().getAllName(1));

                // A change is recorded only when some new name is missing locally. Old [A/B, A/C]
                // with new [A/B] records nothing; new [A/D] records a change.
                if (!oldBureauNames.containsAll(newBureauNames))
                {
                    String newBureauName = StringUtils.concat(newBureauNames, ",");

                    UserInChange userInChange = dao.getUserInChange(user.getUserId());
                    // A pending record with a different new name is set to state 2 and replaced.
                    // One with the same name is kept, so repeated syncs add no duplicates.
                    if (userInChange != null && !newBureauName.equals(userInChange.getNewBureauName()))
                    {
                        //如果以前增加的状态0的记录与当前的结果不同，则设置为2，不可用
                        userInChange.setState(2);
                        dao.update(userInChange);
                        userInChange = null;
                    }

                    if (userInChange == null)
                    {
                        userInChange = new UserInChange();
                        userInChange.setUserName(user.getUserName());
                        userInChange.setUserId(user.getUserId());
                        userInChange.setNewBureauName(newBureauName);
                        userInChange.setOldBureauName(StringUtils.concat(oldBureauNames, ","));
                        userInChange.setState(0);  //保存准备通知
                        userInChange.setChangeTime(new Date());
                        dao.save(userInChange);
                    }
                }
            }
        }
    }
}
