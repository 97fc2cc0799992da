/*
 * Keeps one CometInfo per online user in a static map shared by every service instance. A request
 * to /comet creates the user's channel if needed, then blocks in take for up to WAIT ms and
 * returns the queued messages, or a single Ping when there are none. sendMessage only queues into
 * an existing channel, so users who are not polling receive nothing. Channels idle longer than
 * TIMEOUT are removed lazily, at the start of isOnline and receive, and listeners are told of each
 * connect and disconnect.
 */
package com.jalderia.platform.message.comet;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.commons.Tools;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;

/**
 * Comet服务，在线用户通过/comet长连接接收推送的消息，
 * 一段时间内没有连接的用户视为离线，通道连接和断开时通知所有CometListener
 */
@Service
public class CometService
{
    /**
     * 一次连接等待消息的最长时间（毫秒），没有消息时返回Ping
     */
    private static final long WAIT = 30000;

    /**
     * 超过这个时间（毫秒）没有连接的用户视为离线
     */
    private static final long TIMEOUT = 90000;

    /**
     * Keyed by user id; a concurrent map because polling requests, senders and expiry run on
     * different threads.
     */
    private static final Map<Integer, CometInfo> CONNECTIONS = new ConcurrentHashMap<Integer, CometInfo>();

    /**
     * The current request's user; null means there is no user, and receive then returns a Ping at
     * once without creating a channel.
     */
    @UserId
    private Integer userId;

    /**
     * 用户是否在线
     */
    public boolean isOnline(Integer userId)
    {
        // Stale channels are purged first, so a user who stopped polling more than TIMEOUT ms ago
        // reports offline.
        expire();
        return userId != null && CONNECTIONS.containsKey(userId);
    }

    /**
     * 向在线用户推送一条消息，用户不在线时不推送
     */
    public void sendMessage(Object message, Integer userId)
    {
        if (userId == null)
            return;

        CometInfo connection = CONNECTIONS.get(userId);
        if (connection != null)
            connection.push(message);
    }

    /**
     * 当前用户的长连接，返回等待期间推送给用户的消息，没有消息时返回Ping
     */
    @Service(url = "/comet")
    @ObjectResult
    public List<Object> receive() throws Exception
    {
        if (userId == null)
            return Collections.<Object>singletonList(Ping.instance);

        expire();

        CometInfo connection = CONNECTIONS.get(userId);
        if (connection == null)
        {
            // putIfAbsent settles races between two first requests from the same user: only the
            // thread whose instance was stored fires connect, and the other uses the stored
            // channel.
            CometInfo created = new CometInfo(userId);
            connection = CONNECTIONS.putIfAbsent(userId, created);
            if (connection == null)
            {
                connection = created;
                fire(connection, true);
            }
        }

        // Touching before and after the wait keeps lastTime recent; during the wait it is not
        // updated, which is why WAIT (30 s) must stay below TIMEOUT (90 s), or a waiting channel
        // could be expired mid-wait.
        connection.touch();
        List<Object> messages = connection.take(WAIT);
        connection.touch();

        if (messages.isEmpty())
            return Collections.<Object>singletonList(Ping.instance);

        return messages;
    }

    /**
     * 移除超时的通道，并通知监听器
     */
    private void expire()
    {
        long now = System.currentTimeMillis();
        for (Iterator<CometInfo> i = CONNECTIONS.values().iterator(); i.hasNext(); )
        {
            CometInfo connection = i.next();
            // Example: lastTime 100 s ago gives 100000 > 90000, so the channel is removed and
            // disconnect is fired.
            if (now - connection.getLastTime() > TIMEOUT)
            {
                i.remove();
                fire(connection, false);
            }
        }
    }

    /**
     * Listener failures are logged and swallowed, so one listener's error never breaks polling or
     * expiry; listeners are looked up as beans on each call.
     */
    private void fire(CometInfo connection, boolean connect)
    {
        try
        {
            for (CometListener listener : Tools.getBeanList(CometListener.class))
            {
                if (connect)
                    listener.connect(connection, this);
                else
                    listener.disconnect(connection, this);
            }
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
        }
    }
}
