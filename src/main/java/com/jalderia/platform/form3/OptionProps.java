/*
 * Props for option items: a remote-fetch setting, the list of options, whether the options are
 * shown expanded, and how expanded options are arranged.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;
import java.util.List;

public class OptionProps extends InputProps {
    /**
     * 远程取值设置
     */
    private ApiSetting apiSetting;

    /**
     * 选项值
     */
    private List<ItemOption> options;

    /**
     * 是否是展开形式
     */
    private boolean expanding;

    /**
     * 展开项排列方式
     */
    private String expandPosition;

    /**
     * A new instance starts with a blank ApiSetting, an empty option list, "auto" arrangement and
     * expanding set to false, so addOption works straight away.
     */
    public OptionProps() {
        apiSetting = new ApiSetting();
        options = new ArrayList<>();
        this.expandPosition = "auto";
    }

    public ApiSetting getApiSetting() {
        return apiSetting;
    }

    public void setApiSetting(ApiSetting apiSetting) {
        this.apiSetting = apiSetting;
    }

    public List<ItemOption> getOptions() {
        return options;
    }

    /**
     * Replaces the list itself; passing null makes later addOption calls throw a
     * NullPointerException.
     */
    public void setOptions(List<ItemOption> options) {
        this.options = options;
    }

    public void addOption(ItemOption option) {
        this.options.add(option);
    }

    /**
     * Wraps the pair in an ItemOption and appends it; duplicates are kept, because this is a plain
     * list add.
     */
    public void addOption(String value, String label) {
        addOption(new ItemOption(value, label));
    }

    public boolean isExpanding() {
        return expanding;
    }

    public void setExpanding(boolean expanding) {
        this.expanding = expanding;
    }

    public String getExpandPosition() {
        return expandPosition;
    }

    public void setExpandPosition(String expandPosition) {
        this.expandPosition = expandPosition;
    }
}
