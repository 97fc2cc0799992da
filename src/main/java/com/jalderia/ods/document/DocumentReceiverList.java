/*
 * Serializable holder for one ReceiverListList of receivers, exposed through a plain getter and
 * setter.
 */
package com.jalderia.ods.document;

import java.io.Serializable;

/**
 * 公文发送的接收单位
 */
public class DocumentReceiverList implements Serializable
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
