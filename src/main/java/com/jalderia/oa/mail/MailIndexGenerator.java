/*
 * Index generator set up to cover the Mail entity.
 */
package com.jalderia.oa.mail;

import com.jalderia.platform.commons.IndexGenerator;

/**
 * 邮件索引生成器
 *
 */
public class MailIndexGenerator extends IndexGenerator
{
    public MailIndexGenerator()
    {
        setClasses(Mail.class);
    }
}
