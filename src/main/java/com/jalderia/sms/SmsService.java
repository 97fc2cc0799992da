// Stand-in for the SMS gateway: nothing is sent out; each message is given an id and logged.
package com.jalderia.sms;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 本机的短信网关服务，没有配置短信网关地址时使用：按部门找到分派的帐号，为每个手机号码分配短信id。
 * 这里不连接运营商，短信不会真正发出，只写入日志
 */
@Bean(scope = "singleton")
public class SmsService
{
    /**
     * 短信id，从启动时的毫秒数开始递增，重启后不会与之前的id重复
     */
    private static final AtomicLong SMS_ID = new AtomicLong(System.currentTimeMillis());

    /**
     * Injected data access for accounts and departments, which every lookup below goes through.
     */
    @Inject
    private SmsUserDao dao;

    public SmsUser getUserByLoginName(String loginName) throws Exception
    {
        // A null or empty login name returns null without a query.
        if (StringUtils.isEmpty(loginName))
            return null;

        return dao.getUserByLoginName(loginName);
    }

    /**
     * 分派给部门的帐号，部门本身没有分派时使用最近的上级部门的帐号，都没有时返回null
     */
    public SmsUser getUserByDeptId(Integer deptId) throws Exception
    {
        // The visited set stops a broken tree whose parents form a loop.
        Set<Integer> visited = new HashSet<Integer>();
        // Climbs parent links until an account turns up; visited.add returns false on a repeated
        // id, which ends the loop with null. Example: department 5 has no account and its parent 2
        // has one, so the account of 2 is returned.
        while (deptId != null && visited.add(deptId))
        {
            SmsUser user = dao.getUserByDeptId(deptId);
            if (user != null)
                return user;

            Dept dept = dao.getDept(deptId);
            // A missing department ends the search with null.
            if (dept == null)
                return null;

            deptId = dept.getParentDeptId();
        }

        return null;
    }

    /**
     * 发送短信
     *
     * @param content    短信内容
     * @param phones     手机号码
     * @param serial     扩展号码，用于对应回复，可以为空
     * @param user       使用的帐号
     * @param clientCode 企业编号，可以为空
     * @return 每个手机号码的发送结果
     * @throws Exception 读取数据时的异常
     */
    public List<SendResultItem> sendSms(String content, String[] phones, String serial, SmsUser user,
                                        String clientCode) throws Exception
    {
        // phones must not be null; the result has one item per entry, in the same order as the
        // input.
        List<SendResultItem> items = new ArrayList<SendResultItem>(phones.length);

        for (String phone : phones)
        {
            SendResultItem item = new SendResultItem();
            item.setPhone(phone);

            // The checks run in this order, so when no account is given every number reports it,
            // whatever its phone or content.
            if (user == null)
                item.setError("no sms user");
            else if (StringUtils.isEmpty(phone))
                item.setError("phone is empty");
            else if (StringUtils.isEmpty(content))
                item.setError("content is empty");
            else
            {
                // Only accepted items get an id; incrementAndGet keeps ids unique across
                // concurrent calls, and the first id is the start value plus one.
                item.setSmsId(SMS_ID.incrementAndGet());
                // Logs text such as sms <id> from <login>@<clientCode> serial <serial> to <phone>,
                // leaving out the client code and serial parts when they are empty.
                Tools.log("sms " + item.getSmsId() + " from " + user.getLoginName() +
                        (StringUtils.isEmpty(clientCode) ? "" : "@" + clientCode) +
                        (StringUtils.isEmpty(serial) ? "" : " serial " + serial) + " to " + phone);
            }

            items.add(item);
        }

        return items;
    }
}
