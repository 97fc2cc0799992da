/*
 * An image upload item with an Object value type, starting with upload properties and an empty
 * file upload value.
 */
package com.jalderia.platform.form3;

public class ImageUpload extends ValueFormItem<ImageUploadProps>
{
    public ImageUpload()
    {
        cnName = "上传图片";
        name = "ImageUpload";
        valueType = "Object";
        icon = "el-icon-picture-outline";
        props = new ImageUploadProps();
        value = new FileUploadValue();
    }
}
