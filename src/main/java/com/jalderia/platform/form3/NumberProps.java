/*
 * Number input props that add a suffix shown with the value and a number of decimal places.
 */
package com.jalderia.platform.form3;

public class NumberProps extends InputProps {
    /**
     * 数字后缀
     */
    private String suffix;

    /**
     * 小数点后保留位数
     */
    private int precision;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Precision is 0 and the suffix is null until they are set.
     */
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
