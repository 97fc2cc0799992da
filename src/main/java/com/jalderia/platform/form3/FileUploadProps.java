package com.jalderia.platform.form3;

/**
 * 上传附件的属性
 */
public class FileUploadProps extends FileUpload0Props
{
}
