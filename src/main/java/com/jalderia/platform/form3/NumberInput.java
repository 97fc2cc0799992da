/*
 * Number input item; the constructor sets its descriptor, with value type Number, and attaches a
 * fresh NumberProps.
 */
package com.jalderia.platform.form3;

public class NumberInput extends InputFormItem<NumberProps> {
    public NumberInput() {
        this.name = "NumberInput";
        this.cnName = "数字输入";
        this.valueType = "Number";
        this.icon = "el-icon-edit-outline";
        this.props = new NumberProps();
    }
}
