package com.jalderia.oa.mail;

/**
 * 邮件服务，提供用户的邮箱设置和邮件数据访问
 */
public class MailService extends MailServiceBase
{
}
