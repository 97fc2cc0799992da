/*
 * Single-choice option item; the constructor sets its descriptor, with value type String, and
 * attaches an empty OptionProps.
 */
package com.jalderia.platform.form3;

public class SelectInput extends OptionInput<OptionProps> {
    public SelectInput() {
        this.name = "SelectInput";
        this.cnName = "单选框";
        this.valueType = "String";
        this.icon = "el-icon-circle-check";
        this.props = new OptionProps();
    }
}
