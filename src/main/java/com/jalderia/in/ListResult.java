/*
 * Result carrying a list of items plus an opaque nextToken for incremental requests. The token is
 * the URL-safe Base64 of UTF-8 text made of an optional date string, then a dot and an id when
 * there is one. toToken builds that text, and parseNextToken or parseToken split it back.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.Tuple;

/**
 * 接口返回结果的基类
 */

public class ListResult<I> extends InterfaceResult
{
    /**
     * 查询到的数据的列表
     */

    private List<I> items;

    /**
     * 当前返回结果中最后一条数据所更新的时间，下次请求的时候可以传这个参数实现增量请求
     */
    private String nextToken;

    public List<I> getItems()
    {
        return items;
    }

    public void setItems(List<I> items)
    {
        this.items = items;
    }

    public String getNextToken()
    {
        return nextToken;
    }

    public void setNextToken(String nextToken)
    {
        this.nextToken = nextToken;
    }

    public static NextToken parseNextToken(String token)
    {
        String s = new String(Tools.URL_BASE64.base64ToByteArray(token), StandardCharsets.UTF_8);

        Date date = null;
        String id = null;
        // The first dot splits date from id, so an id may contain dots but a dot in the date text
        // would move the split. For example, text "X.4.2" gives date text "X" and id "4.2", and
        // ".42" gives a null date and id "42"; with no dot, id stays null.
        int index = s.indexOf('.');
        if (index >= 0)
        {
            id = s.substring(index + 1);
            s = s.substring(0, index);
        }

        if (!StringUtils.isEmpty(s))
            date = DateUtils.toDate(s);

        return new NextToken(date, id);
    }

    public static Tuple<Date, String> parseToken(String token)
    {
        NextToken nextToken = parseNextToken(token);
        return new Tuple<>(nextToken.getDate(), nextToken.getId());
    }

    public static String toToken(Date date, String id)
    {
        // A null date gives empty text, which parses back as a null date; a null id adds no dot
        // and parses back as null, while an empty id comes back empty.
        String s = date == null ? "" : DateUtils.toString(date);
        if (id != null)
        {
            s += "." + id;
        }

        return Tools.URL_BASE64.byteArrayToBase64(s.getBytes(StandardCharsets.UTF_8));
    }
}
