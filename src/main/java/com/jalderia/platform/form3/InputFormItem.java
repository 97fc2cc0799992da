/*
 * Abstract base for input items; it adds a default value on top of the named value item, and that
 * value is an empty string rather than null until set.
 */
package com.jalderia.platform.form3;

public abstract class InputFormItem<P extends InputProps> extends ValueFormItem<P> {
    /**
     * 默认值
     */
    protected String defValue = "";

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

}
