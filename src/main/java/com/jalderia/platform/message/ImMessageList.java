/*
 * Wraps a list of instant messages in a plain getter and setter, adding no copying or checks.
 */
package com.jalderia.platform.message;

import java.util.List;

/**
 * 即时消息列表
 */
public class ImMessageList
{
    private List<ImMessage> imMessageList;

    public List<ImMessage> getImMessageList()
    {
        return imMessageList;
    }

    public void setImMessageList(List<ImMessage> imMessageList)
    {
        this.imMessageList = imMessageList;
    }
}
