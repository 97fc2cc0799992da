/*
 * Sends a logged SMS through DefaultSmsBase.send. It chooses the gateway account from the
 * departments on the SmsLog and writes back the serial and the returned message id. toDeptFirst
 * decides whether the receiving or the sending department's user is tried first.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.sms.SmsUser;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 系统中的短信发送器
 */

public class DefaultSmsSender extends DefaultSmsBase implements SmsSender
{
    @Inject
    private static Provider<SmsDao> daoProvider;

    private boolean toDeptFirst;

    public boolean isToDeptFirst()
    {
        return toDeptFirst;
    }

    public void setToDeptFirst(boolean toDeptFirst)
    {
        this.toDeptFirst = toDeptFirst;
    }

    public void send(SmsLog smsLog) throws Exception
    {
        String serial = smsLog.getSerial();

        // A serial is drawn from SmsDao only when none is set and a message code exists. It is
        // stored on the log so the send call below picks it up.
        if (StringUtils.isEmpty(serial) && !StringUtils.isEmpty(smsLog.getMessageCode()))
        {
            SmsDao dao = daoProvider.get();

            serial = dao.getSmsSerial().toString();

            smsLog.setSerial(serial);
        }

        com.jalderia.sms.SmsService service = serviceProvider.get();

        SmsUser currentUser = null;

        Integer toDeptId = smsLog.getToDeptId();
        Integer fromDeptId = smsLog.getFromDeptId();

        // When neither department is given, the user of department 1 is used.
        if (fromDeptId == null && toDeptId == null)
            currentUser = service.getUserByDeptId(1);
        else
        {
            //按toDeptFirst决定的顺序，依次使用两个部门中分派的用户

            Integer firstDeptId;
            Integer secondDeptId;

            if (toDeptFirst)
            {
                firstDeptId = toDeptId;
                secondDeptId = fromDeptId;
            }
            else
            {
                firstDeptId = fromDeptId;
                secondDeptId = toDeptId;
            }

            // The first department counts only when positive; with toDeptFirst, toDeptId 0 and
            // fromDeptId 5, the 0 is skipped and 5 is tried next.
            if (firstDeptId != null && firstDeptId > 0)
                currentUser = service.getUserByDeptId(firstDeptId);

            if (currentUser == null && secondDeptId != null)
                currentUser = service.getUserByDeptId(secondDeptId);

            if (currentUser == null && firstDeptId != null)
                currentUser = service.getUserByDeptId(toDeptId);
        }

        // If no user is found, nothing is sent and no message id is set.
        if (currentUser == null)
            return;

        String messageId = send(currentUser.getLoginName(), currentUser.getPassword(), currentUser, smsLog.getPhone(),
                smsLog.getContent(), smsLog.getSerial());

        smsLog.setMessageId(messageId);
    }
}
