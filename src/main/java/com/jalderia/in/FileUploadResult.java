/*
 * Reports an upload with the saved file's path as id; it inherits success true from
 * InterfaceResult.
 */
package com.jalderia.in;

/**
 * 接口上传文件的结果，id为文件保存后的路径，客户端以此取回文件
 */
public class FileUploadResult extends InterfaceResult
{
    private String id;

    public FileUploadResult()
    {
    }

    public FileUploadResult(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
