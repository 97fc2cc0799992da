package com.jalderia.oa.notice;

/**
 * 发布状态
 */
public enum NoticeState {
    /**
     * 未发布
     */
    noPublished,

    /**
     * 已发布
     */
    published;
}
