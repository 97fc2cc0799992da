/*
 * Query methods for the important-message feature, written as abstract methods whose bodies come
 * from OQL annotations, with parameters bound by position as :1, :2. They cover the
 * message-to-department links, the newest published message for a department, and each user's read
 * record per message.
 */
package com.jalderia.oa.inform;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ImMsgDao extends GeneralDao
{
    @OQL("select deptId from MessageDept where messageId=:1")
    public abstract List<Integer> getDeptIdsByMsgId(Integer messageId) throws Exception;

    @OQLUpdate("delete from MessageDept where messageId=:1")
    public abstract void deleteMsgDept(Integer messageId) throws Exception;

    /**
     * Picks a published message (state 1) linked to a department whose left/right range encloses
     * the given pair, so a link to a parent department also matches; limit 1 keeps only the newest
     * by publishTime.
     */
    @OQL("select m from ImportantMsg m left join MessageDept d on m.messageId=d.messageId where m.state=1 "
            + "and d.dept.leftValue<=:1 and d.dept.rightValue>=:2  order by m.publishTime desc limit 1")
    public abstract ImportantMsg getLastMsg(Integer left, Integer right);

    @OQL("select u from UserMessage u where u.messageId=:1 and u.userId =:2")
    public abstract UserMessage getUserMessage(Integer messageId, Integer userId);

    /**
     * Flags every other message of that user with readAgain=1; userId binds to :2 and messageId to
     * :1.
     */
    @OQLUpdate("update UserMessage set readAgain=1 where userId=:2 and messageId <>:1")
    public abstract void updateUserMessage(Integer messageId, Integer userId) throws Exception;

    @OQLUpdate("delete from UserMessage where messageId=:1")
    public abstract void deleteUserMessage(Integer messageId) throws Exception;
}
