/*
 * Base for option items; both addOption overloads forward to the props, so props must already be
 * assigned, as the subclass constructors do.
 */
package com.jalderia.platform.form3;

/**
 * 选项输入组件
 */
public class OptionInput<P extends OptionProps> extends InputFormItem<P> {

    public void addOption(ItemOption option) {
        getProps().addOption(option);
    }

    public void addOption(String value, String label) {
        getProps().addOption(value, label);
    }
}
