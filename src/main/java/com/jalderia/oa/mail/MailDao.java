package com.jalderia.oa.mail;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 邮件和邮箱设置的数据访问
 */
public abstract class MailDao extends GeneralDao
{
    /**
     * 用户的邮箱设置，没有设置时为null
     */
    @LoadByKey
    public abstract MailConfig getConfig(Integer userId) throws Exception;

    /**
     * 还没有提醒过收件人的收到的邮件，每次最多100封
     */
    @OQL("select m from Mail m where m.type=2 and (m.notified is null or m.notified=0)"
            + " and (m.deleted is null or m.deleted=0) order by m.mailId limit 100")
    public abstract List<Mail> getNoNotifiedMails() throws Exception;

    /**
     * 设置了外部邮箱的用户设置
     */
    @OQL("select c from MailConfig c where c.popServer is not null and c.popUser is not null")
    public abstract List<MailConfig> getPopConfigs() throws Exception;

    /**
     * 用户黑名单(type=1)或者白名单(type=0)里的地址
     */
    @OQL("select address from MailWBList where userId=:1 and type=:2")
    public abstract List<String> getWBListAddresses(Integer userId, Integer type) throws Exception;
}
