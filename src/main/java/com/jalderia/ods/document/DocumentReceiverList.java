package com.jalderia.ods.document;

/**
 * 公文发送的接收单位
 */
public class DocumentReceiverList
{
    private ReceiverListList receivers;

    public ReceiverListList getReceivers()
    {
        return receivers;
    }

    public void setReceivers(ReceiverListList receivers)
    {
        this.receivers = receivers;
    }
}
