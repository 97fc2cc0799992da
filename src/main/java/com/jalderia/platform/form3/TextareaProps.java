/*
 * Multi-line text props that add a maximum length on top of the shared text settings.
 */
package com.jalderia.platform.form3;

/**
 * 多行文本输入组件配置
 */
public class TextareaProps extends TextProps {

    /**
     * 最大长度
     */
    private int maxlength;

    public TextareaProps() {
        this.maxlength = 250;
    }

    /**
     * Returns 250 unless setMaxlength changed it.
     */
    public int getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }
}
