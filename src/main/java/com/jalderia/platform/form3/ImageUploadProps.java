/*
 * File upload properties with an added enableZip flag that is false by default.
 */
package com.jalderia.platform.form3;

public class ImageUploadProps extends FileUpload0Props
{
    private boolean enableZip;

    public boolean isEnableZip()
    {
        return enableZip;
    }

    public void setEnableZip(boolean enableZip)
    {
        this.enableZip = enableZip;
    }
}
