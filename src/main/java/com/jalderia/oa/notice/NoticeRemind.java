/*
 * One reminder rule: notices whose type has this sort id are announced by the given sending
 * method.
 */
package com.jalderia.oa.notice;

/**
 * 每个提醒分类
 */
public class NoticeRemind {

    /**
     * 分类id
     */
    private Integer sortId;

    /**
     * 发送方式
     */
    private String method;

    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
