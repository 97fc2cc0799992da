package com.jalderia.platform.message.sms;

/**
 * 一个接口，用来处理短信网关上返回的回执
 */
public interface SmsReceiptProcessor
{
    // 处理回执
    public void process(ReceiptInfo receiptInfo, SmsService service) throws Exception;
}
