/*
 * Holds a single template id setting with no default, so it stays null until it is set.
 */
package com.jalderia.weixin.message;

/**
 * 微信模板消息的设置：通知所用模板的ID，由设置com.jalderia.weixin.message.WeiXinMessageConfig.templateId给出
 */
public class WeiXinMessageConfig
{
    private String templateId;

    public String getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }
}
