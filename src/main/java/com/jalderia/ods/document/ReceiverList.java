/*
 * Holds one send type together with the members sent to under it; addReceiver creates the list on
 * first use and adds a member only when the list does not already contain it.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.group.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组接收单位及其发送方式（主送、抄送）
 */
public class ReceiverList implements Serializable
{
    private String sendType;

    /**
     * 接收单位
     */
    private List<Member> receivers;

    public String getSendType()
    {
        return sendType;
    }

    public void setSendType(String sendType)
    {
        this.sendType = sendType;
    }

    public List<Member> getReceivers()
    {
        return receivers;
    }

    public void setReceivers(List<Member> receivers)
    {
        this.receivers = receivers;
    }

    public void addReceiver(Member receiver)
    {
        if (receivers == null)
            receivers = new ArrayList<Member>();

        // contains uses Member.equals, so what counts as a duplicate depends on how Member defines
        // equality.
        if (!receivers.contains(receiver))
            receivers.add(receiver);
    }
}
