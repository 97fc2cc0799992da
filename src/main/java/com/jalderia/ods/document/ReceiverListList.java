/*
 * Keeps all receivers of a document grouped by send type as a list of ReceiverList. addReceiver
 * and union find a group by comparing send types with Objects.equals, so a null send type forms
 * its own group. When no group matches they append a new one, and they add members through
 * ReceiverList.addReceiver, which skips members already present.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.group.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 发文的全部接收单位，按发送方式分组
 */
public class ReceiverListList implements Serializable
{
    private List<ReceiverList> receiverLists;

    public List<ReceiverList> getReceiverLists()
    {
        return receiverLists;
    }

    public void setReceiverLists(List<ReceiverList> receiverLists)
    {
        this.receiverLists = receiverLists;
    }

    /**
     * Adds the receivers of the other list that this one does not have yet, by send type.
     */
    public void union(ReceiverListList other)
    {
        // A null or group-less other list leaves this one unchanged, even when it is still null.
        if (other == null || other.receiverLists == null)
            return;

        if (receiverLists == null)
            receiverLists = new ArrayList<ReceiverList>();

        for (ReceiverList list : other.receiverLists)
        {
            ReceiverList same = null;
            for (ReceiverList own : receiverLists)
            {
                if (Objects.equals(own.getSendType(), list.getSendType()))
                {
                    same = own;
                    break;
                }
            }

            // A missing group is created even when the other group has no receivers, so union can
            // add an empty group.
            if (same == null)
            {
                same = new ReceiverList();
                same.setSendType(list.getSendType());
                same.setReceivers(new ArrayList<Member>());
                receiverLists.add(same);
            }

            if (list.getReceivers() != null)
            {
                for (Member receiver : list.getReceivers())
                    same.addReceiver(receiver);
            }
        }
    }

    /**
     * Adds a receiver under a send type, unless it is there already.
     */
    public void addReceiver(String sendType, Member receiver)
    {
        if (receiverLists == null)
            receiverLists = new ArrayList<ReceiverList>();

        for (ReceiverList list : receiverLists)
        {
            if (Objects.equals(list.getSendType(), sendType))
            {
                list.addReceiver(receiver);
                return;
            }
        }

        // No group for this type yet, so a new one is appended: adding a to main, b to copy, then
        // c to main gives [main: a, c] followed by [copy: b].
        ReceiverList list = new ReceiverList();
        list.setSendType(sendType);
        list.addReceiver(receiver);
        receiverLists.add(list);
    }
}
