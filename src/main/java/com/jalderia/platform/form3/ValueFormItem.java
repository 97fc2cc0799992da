/*
 * Item that carries a value; it adds an input name to the base item, and inputName stays null
 * until setInputName is called.
 */
package com.jalderia.platform.form3;

/**
 * 带值的表单项
 */
public class ValueFormItem<P extends ValueProps> extends FormItem<P> {
    /**
     * 输入名称
     */
    protected String inputName;

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }


}
