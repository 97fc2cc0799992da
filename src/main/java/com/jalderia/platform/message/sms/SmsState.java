package com.jalderia.platform.message.sms;

/**
 * Delivery state of an SMS log; the reply list tests canceled by name.
 */
public enum SmsState
{
    notsended,//未发送
    sended,//已发送
    accepted,//已接收
    error,//错误
    canceled}//撤回
