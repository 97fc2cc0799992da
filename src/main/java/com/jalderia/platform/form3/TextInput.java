/*
 * Single-line text input item; the constructor sets its descriptor, with value type String, and
 * attaches a TextInputProps, which adds a regex check.
 */
package com.jalderia.platform.form3;

/**
 * 文本输入组件
 */
public class TextInput extends InputFormItem<TextInputProps> {

    public TextInput() {
        this.name = "TextInput";
        this.cnName = "单行文本输入";
        this.valueType = "String";
        this.icon = "el-icon-edit";
        this.props = new TextInputProps();
    }
}
