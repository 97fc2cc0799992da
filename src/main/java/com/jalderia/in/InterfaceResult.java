/*
 * Base result type whose success flag starts as true, so subclasses such as FileUploadResult
 * report success unless a caller changes it.
 */
package com.jalderia.in;

/**
 * 接口返回结果的基类，success表示调用是否成功，客户端按success字段取调用结果
 */
public class InterfaceResult
{
    /**
     * 调用是否成功，正常返回的结果都为true
     */
    private boolean success = true;

    public InterfaceResult()
    {
    }

    public boolean isSuccess()
    {
        return success;
    }

    /**
     * A failure must be reported by setting false explicitly.
     */
    public void setSuccess(boolean success)
    {
        this.success = success;
    }
}
