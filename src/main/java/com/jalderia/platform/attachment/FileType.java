package com.jalderia.platform.attachment;

/**
 * 文件类型 
 *
 */
public enum FileType 
{
    /** 普通的附件 */
    attachment,

    /** 图片类型 */
    image,

    /** 视频 */
    video
}
