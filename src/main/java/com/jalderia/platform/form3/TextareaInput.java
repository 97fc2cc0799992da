/*
 * Multi-line text input item; the constructor sets its descriptor, with value type String, and
 * attaches a TextareaProps whose length limit starts at 250.
 */
package com.jalderia.platform.form3;

/**
 * 多行文本输入
 */
public class TextareaInput extends InputFormItem<TextareaProps> {

    public TextareaInput() {
        this.name = "TextareaInput";
        this.cnName = "多行文本输入";
        this.valueType = "String";
        this.icon = "el-icon-more-outline";
        this.props = new TextareaProps();
    }
}
