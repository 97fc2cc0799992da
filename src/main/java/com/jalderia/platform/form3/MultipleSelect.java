/*
 * Multi-choice option item; the constructor sets its descriptor, with value type Array, and gives
 * it an empty OptionProps to which addOption appends.
 */
package com.jalderia.platform.form3;

/**
 * @Description: 多选框
 */
public class MultipleSelect extends OptionInput<OptionProps> {
    public MultipleSelect() {
        this.name = "MultipleSelect";
        this.cnName = "多选框";
        this.valueType = "Array";
        this.icon = "iconfont icon-duoxuankuang";
        this.props = new OptionProps();
    }
}
