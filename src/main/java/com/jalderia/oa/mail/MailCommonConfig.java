/*
 * Holds system-wide mail defaults for users whose MailConfig leaves a value unset. Each field is
 * bound by @ConfigValue to a named setting with a default written as text: capacity 102400 KB,
 * which is 100 MB, and smtp and pop both false.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.annotation.ConfigValue;

/**
 * 邮件的公共设置，用户没有自己设置时使用
 */
public class MailCommonConfig
{
    /**
     * 默认邮箱容量(KB)
     */
    @ConfigValue(name = "OAMAIL_CAPACITY", defaultValue = "102400")
    private Integer capacity;

    /**
     * 默认是否允许向外部地址发信
     */
    @ConfigValue(name = "OAMAIL_SMTP", defaultValue = "false")
    private Boolean smtp;

    /**
     * 默认是否接收外部邮箱的邮件
     */
    @ConfigValue(name = "OAMAIL_POP", defaultValue = "false")
    private Boolean pop;

    public Integer getCapacity()
    {
        return capacity;
    }

    public void setCapacity(Integer capacity)
    {
        this.capacity = capacity;
    }

    /**
     * Returns a boxed Boolean. Unboxing it directly in a condition throws if the field was never
     * set; the same holds for isPop.
     */
    public Boolean isSmtp()
    {
        return smtp;
    }

    public void setSmtp(Boolean smtp)
    {
        this.smtp = smtp;
    }

    public Boolean isPop()
    {
        return pop;
    }

    public void setPop(Boolean pop)
    {
        this.pop = pop;
    }
}
