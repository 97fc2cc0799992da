package com.jalderia.oa.notice;

/**
 * 业务类型
 */
public enum InfoType {
    /**
     * 编辑信息
     */
    edit,
    /**
     * 外部链接
     */
    url,
    /**
     * 文件
     */
    file;
}
