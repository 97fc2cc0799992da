package com.jalderia.platform.attachment;

/**
 * 附件类型
 *
 */
public enum AttachmentType
{
    /** 二进制类型，也叫BLOB类型，内容存放在数据库BLOB字段中 */
    blob,

    /** 文件类型，内容存放在文件系统中 */
    file
}
