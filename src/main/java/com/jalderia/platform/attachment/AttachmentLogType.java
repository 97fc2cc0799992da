package com.jalderia.platform.attachment;

/**
 * 日志类型 
 *
 */
public enum AttachmentLogType 
{
    /** 查看 */
    SHOW, 
    
    /** 下载 */
    DOWN;
}
