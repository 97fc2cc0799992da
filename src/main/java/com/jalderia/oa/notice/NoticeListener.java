/*
 * Sends reminder messages when a notice is published. For a published notice it loads the notice
 * type. For each configured NoticeRemind whose sort id equals the type's sort id, it sends a
 * message by that entry's method to the notice's department under the notice_remind subscription.
 * Any exception is logged, not rethrown.
 */
package com.jalderia.oa.notice;

import com.jalderia.platform.annotation.Listener;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.List;

import net.cyan.nest.annotation.Inject;

@Listener
public class NoticeListener {

    @Inject
    private NoticeDao noticeDao;

    @Inject
    private List<NoticeRemind> noticeRemind;

    /**
     * 收件人订阅的名称
     */
    private static final String NOTICE_REMIND = "notice_remind";

    @Listener("publish")
    public void noticePublish(Notice notice) {
        try {
            if (NoticeState.published.equals(notice.getState())) {
                Integer typeId = notice.getTypeId();
                NoticeType noticeType = noticeDao.getNoticeType(typeId);
                for (NoticeRemind noticeRe : noticeRemind) {
                    // A missing notice type matches no remind entry.
                    if (noticeType != null && noticeRe.getSortId().equals(noticeType.getSortId())) {
                        sendMessage(notice, noticeRe.getMethod(), noticeRe.getSortId());
                    }
                }
            }
        } catch (Exception e) {
            Tools.log(e);
        }
    }

    private void sendMessage(Notice notice, String method, Integer sortId) {
        Message message = new Message();
        message.setMethods(method);
        message.setMessage(Tools.getMessage("com.jalderia.oa.notice.remind", notice));
        message.setFunction("notice");
        message.setFunctionId(notice.getNoticeId().toString());
        message.sendTo(NOTICE_REMIND, notice.getDeptId());
    }

}
