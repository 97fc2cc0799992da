/*
 * SMS verification-code input item; the constructor sets its descriptor, with value type String,
 * and attaches a fresh SendSmsProps.
 */
package com.jalderia.platform.form3;

public class SendSmsInput extends InputFormItem<SendSmsProps> {
    public SendSmsInput() {
        this.name = "SendSms";
        this.cnName = "手机验证码";
        this.valueType = "String";
        this.icon = "el-icon-edit";
        this.props = new SendSmsProps();
    }
}
