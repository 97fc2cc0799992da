/*
 * Props common to value-carrying items: a required flag, a print flag, label and text colors, and
 * a text style, on top of the base display settings. The fields are protected, so subclasses can
 * read them directly.
 */
package com.jalderia.platform.form3;

/**
 * 带值的组件的通用props
 */
public class ValueProps extends ItemProps {
    /**
     * 是否必填
     */
    protected boolean required;

    /**
     * 打印时是否展示当前组件
     */
    protected boolean enablePrint;

    /**
     * 标签背景颜色
     */
    protected String labelColor;

    /**
     * 内容颜色
     */
    protected String textColor;

    /**
     * 正文字体
     */
    protected String textStyle;

    /**
     * New props are printed by default and are not required. They use "defaultColor" for both
     * label and text and "textStyleNormal" for the text style.
     */
    public ValueProps() {
        this.enablePrint = true;
        this.labelColor = "defaultColor";
        this.textColor = "defaultColor";
        this.textStyle = "textStyleNormal";
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * True unless it was set otherwise; this flag is separate from the inherited invisible flag,
     * which has its own accessor.
     */
    public boolean isEnablePrint() {
        return enablePrint;
    }

    public void setEnablePrint(boolean enablePrint) {
        this.enablePrint = enablePrint;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }
}
