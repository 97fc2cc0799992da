/*
 * Answers a GET on /message/voicePromptCfg with the voicePrompt attribute of the configuration
 * stored for the injected userId, as JSON.
 */
package com.jalderia.platform.message;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.Tools;

import java.util.Objects;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 用户消息配置服务：
 * 1，语音提示配置
 */
@Service
public class UserMessageConfigService
{
    @Inject
    private MessageDao dao;

    @UserId
    private Integer userId;

    @Service(url = "/message/voicePromptCfg", method = HttpMethod.get)
    @Json
    public String getUserMessageConfig()
    {
        try
        {
            UserMessageConfig config = dao.getMessageConfig(userId);
            // A missing config, a missing attribute map, or any exception (which is logged) leads
            // to a null reply.
            if(Objects.nonNull(config) && Objects.nonNull(config.getAttributes()))
            {
                return (String) config.getAttributes().get("voicePrompt");
            }
        } catch (Exception e) {Tools.log(e);}
        return null;
    }
}
