/*
 * An attachment upload form item with an Object value type, default props and an empty
 * FileUploadValue set in its initializer.
 */
package com.jalderia.platform.form3;

/**
 * 文件上传
 */
public class FileUpload extends ValueFormItem<FileUploadProps>
{
    {
        cnName = "上传附件";
        name = "FileUpload";

        valueType = "Object";

        icon = "el-icon-folder-opened";

        props = new FileUploadProps();
        value = new FileUploadValue();
    }
}
