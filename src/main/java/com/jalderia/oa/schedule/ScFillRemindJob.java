/*
 * Runnable that sends an instant message to the members of each valid weekly reminder group. The
 * url and content are set on the instance before run and are shared by every message it sends. The
 * DAO comes from a static injected provider, so run needs injection to have happened first.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.User;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class ScFillRemindJob implements Runnable {

    @Inject
    private static Provider<ScFillRemindDao> daoProvider;

    private String url;

    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void run() {
        try {
            List<ScFillRemind> reminds = daoProvider.get().getScFillReminds(ScFillRemindType.week);
            for (ScFillRemind remind : reminds) {
                List<User> users = remind.getUsers();
                if (CollectionUtils.isNotEmpty(users)) {
                    // Only users whose state is 0 are messaged, each with a forced message through
                    // the im method.
                    users.stream().filter(user -> user.getState()==0).forEach(user -> {
                        Message message = new Message();
                        message.setUserId(user.getUserId());
                        message.setForce(true);
                        message.setMethods("im");
                        message.setUrl(url);
                        message.setContent(content);
                        message.send();
                    });
                }
            }

        } catch (Exception e) {
            // Any exception is logged and ends the run, so users after the failing one get no
            // message in that pass.
            Tools.log(e);
        }
    }
}
