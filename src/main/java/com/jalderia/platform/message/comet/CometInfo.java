/*
 * Per-user mailbox for a long-polling channel: senders call push, and the polling request calls
 * take, which blocks on this object's monitor until a message arrives or the wait runs out; touch
 * records activity so the owning service can drop idle channels.
 */
package com.jalderia.platform.message.comet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 一个用户的Comet通道，保存待推送的消息和最后一次连接的时间
 */
public class CometInfo
{
    private final Integer userId;

    private final long connectTime;

    /**
     * Volatile because touch writes it without the lock while expiry checks read it from other
     * threads.
     */
    private volatile long lastTime;

    private final LinkedList<Object> messages = new LinkedList<Object>();

    public CometInfo(Integer userId)
    {
        this.userId = userId;
        this.connectTime = System.currentTimeMillis();
        this.lastTime = connectTime;
    }

    public Integer getUserId()
    {
        return userId;
    }

    /**
     * 通道建立的时间
     */
    public long getConnectTime()
    {
        return connectTime;
    }

    /**
     * 最后一次连接的时间
     */
    public long getLastTime()
    {
        return lastTime;
    }

    void touch()
    {
        lastTime = System.currentTimeMillis();
    }

    /**
     * 放入一条待推送的消息，唤醒等待中的连接
     */
    synchronized void push(Object message)
    {
        messages.add(message);
        notifyAll();
    }

    /**
     * 取出所有待推送的消息，没有消息时最多等待timeout毫秒，仍然没有时返回空列表
     */
    synchronized List<Object> take(long timeout) throws InterruptedException
    {
        // The deadline is fixed up front so a wakeup that finds no message waits only the time
        // left: with timeout 30000 and an early wakeup at 10000 ms, the next wait is about 20000
        // ms; a timeout of 0 or less never waits.
        long end = System.currentTimeMillis() + timeout;
        long rest = timeout;
        while (messages.isEmpty() && rest > 0)
        {
            wait(rest);
            rest = end - System.currentTimeMillis();
        }

        // Copy and clear happen under the same lock, so each message is returned by exactly one
        // take call.
        List<Object> result = new ArrayList<Object>(messages);
        messages.clear();

        return result;
    }
}
