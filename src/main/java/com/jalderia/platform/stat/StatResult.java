/*
 * Serializable envelope for a statistics call: data carries the payload on success and error the
 * message on failure. The type itself does not check that only one of them is set.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;

/**
 * 统计接口的返回结果：成功时为数据，失败时为错误信息
 *
 */
public class StatResult implements Serializable
{
    private static final long serialVersionUID = 7520918863504207713L;

    private Serializable data;

    private String error;

    public Serializable getData()
    {
        return data;
    }

    public void setData(Serializable data)
    {
        this.data = data;
    }

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }
}
