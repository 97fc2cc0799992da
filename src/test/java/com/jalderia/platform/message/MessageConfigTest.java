/*
 * Stores a message config for user id 1 with a voicePrompt attribute through MessageDao, then asks
 * /message/voicePromptCfg as the admin client and expects the stored value in the answer.
 */
package com.jalderia.platform.message;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user's message settings: the voice prompt setting is answered to the signed-in user.
 */
public class MessageConfigTest
{
    @Test
    public void voicePromptSettingIsAnsweredToTheUser() throws Exception
    {
        AppServer.url("/");
        UserMessageConfig config = new UserMessageConfig();
        config.setUserId(1);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("voicePrompt", "ding-2");
        config.setAttributes(attributes);
        // User id 1 is the id the admin client is expected to sign in as, so the stored setting is
        // the one its answer must carry.
        Tools.getBean(MessageDao.class).save(config);
        AppServer.Client admin = AppServer.admin();

        String answer = admin.get("/message/voicePromptCfg");
        assertEquals(answer, 200, admin.getStatus());
        assertTrue(answer, answer.contains("ding-2"));
    }
}
