/*
 * Base props for text inputs: whether a scanner can fill the field, and a modal tip text. Both
 * single-line and multi-line inputs share these settings.
 */
package com.jalderia.platform.form3;

/**
 * @Description: 文本类输入组件
 */
public class TextProps extends InputProps {
    /**
     * 是否支持扫描枪
     */
    private boolean enableScan;

    /**
     * modal弹框
     */
    private String modalTip;

    /**
     * Scanning is off by default, and the modal tip is null until set.
     */
    public boolean isEnableScan() {
        return enableScan;
    }

    public void setEnableScan(boolean enableScan) {
        this.enableScan = enableScan;
    }

    public String getModalTip() {
        return modalTip;
    }

    public void setModalTip(String modalTip) {
        this.modalTip = modalTip;
    }
}
