package com.jalderia.oa.notice;

/**
 * 置顶状态
 */
public enum TopTag {
    /**
     * 不置顶
     */
    noTop,

    /**
     * 置顶
     */
    top;
}
