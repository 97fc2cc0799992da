/*
 * Time picker item; it reuses TextInputProps for its settings while declaring its value type as
 * Date.
 */
package com.jalderia.platform.form3;

/**
 * @Description: 时间选择器
 */
public class TimePicker extends InputFormItem<TextInputProps> {
    public TimePicker() {
        this.name = "TimePicker";
        this.cnName = "时间选择";
        this.valueType = "Date";
        this.icon = "el-icon-time";
        this.props = new TextInputProps();
    }
}
