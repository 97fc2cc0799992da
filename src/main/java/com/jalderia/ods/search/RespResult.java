/*
 * Response wrapper for the document search that pairs a status code and message with the result
 * list. The two factories fill it for success ("001" with the data) or failure ("002" with the
 * given message).
 */
package com.jalderia.ods.search;

import java.util.List;

public class RespResult
{
    private String code;
    private String msg;
    private List<DocumentSearchDto> dataList;

    public static RespResult ok(List<DocumentSearchDto> dataList)
    {
        RespResult result = new RespResult();
        result.setCode("001");
        result.setMsg("查询成功");
        result.setDataList(dataList);
        return result;
    }

    /**
     * Leaves dataList unset, so an error response carries null rather than an empty list.
     */
    public static RespResult error(String errMsg)
    {
        RespResult result = new RespResult();
        result.setCode("002");
        result.setMsg(errMsg);
        return result;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public List<DocumentSearchDto> getDataList()
    {
        return dataList;
    }

    public void setDataList(List<DocumentSearchDto> dataList)
    {
        this.dataList = dataList;
    }
}
