/*
 * Holds the display settings that every item's props inherit: whether the trigger dropdown is
 * hidden, whether the item is hidden when printed, and its width. Subclasses add their own fields
 * on top of this base.
 */
package com.jalderia.platform.form3;

public class ItemProps {
    /**
     * 是否隐藏触发组件或选项组件的下拉框
     */
    private boolean hideTrigger;


    /**
     * 当前组件 打印时是否隐藏显示
     */
    private boolean invisible;

    /**
     * 宽度，单位百分比
     */
    private int compWidth = 100;
    

    //以上三个属性是所有组件都会有的属性，放在同一对象里读写用到

    public boolean getHideTrigger() {
        return hideTrigger;
    }

    public void setHideTrigger(boolean hideTrigger) {
        this.hideTrigger = hideTrigger;
    }

    public boolean getInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Returns the width as a percentage, which is 100 unless setCompWidth changed it; both boolean
     * flags start false.
     */
    public int getCompWidth() {
        return compWidth;
    }

    public void setCompWidth(int compWidth) {
        this.compWidth = compWidth;
    }
}
