/*
 * Publish state of a manual: still being edited, or released.
 */
package com.jalderia.oa.manual.enums;

public enum InfoState {
    /**
     * 编辑且未发布
     */
    Unpublished,
    /**
     * 已发布
     */
    release;
}
