/*
 * Wraps every API reply in one shape, with the payload type fixed by T.
 */
package com.jalderia.webapi;

/**
 * Api接口的统一返回结果：code为0表示成功，data为返回的数据；出错时code为ApiErrorCode中的错误代码，
 * message为错误消息，数据校验错误时errorComponent为出错的字段
 *
 * @param <T> 数据的类型
 */
public class ResponseResult<T>
{
    /**
     * An int that starts at 0, so any result that is never given a code reads as success.
     */
    private int code;

    private String message;

    private String errorComponent;

    private T data;

    public ResponseResult()
    {
    }

    /**
     * Sets only data and leaves code at 0, so this constructor builds a success result; message
     * and errorComponent stay null.
     */
    public ResponseResult(T data)
    {
        this.data = data;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getErrorComponent()
    {
        return errorComponent;
    }

    public void setErrorComponent(String errorComponent)
    {
        this.errorComponent = errorComponent;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }
}
