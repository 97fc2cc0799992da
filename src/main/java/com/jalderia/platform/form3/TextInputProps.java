/*
 * Text input props that add a regular expression and the message shown when a value fails it, on
 * top of the inherited scan and modal settings.
 */
package com.jalderia.platform.form3;

/**
 * 文本输入组件配置
 */
public class TextInputProps extends TextProps {

    /**
     * 正则表达式
     */
    private String regexp;

    /**
     * 正则校验失败时的提示
     */
    private String regexpTip;

    /**
     * Both the expression and the message stay null until set.
     */
    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public String getRegexpTip() {
        return regexpTip;
    }

    public void setRegexpTip(String regexpTip) {
        this.regexpTip = regexpTip;
    }
}
