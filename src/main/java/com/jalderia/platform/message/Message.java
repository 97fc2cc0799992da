/*
 * A message to deliver, described by its fields and dispatched by send to registered MessageSender
 * beans whose type appears in methods. sendTo fans the message out to the department users who
 * hold an app permission, sending a separate copy to each. Senders can read extra data through the
 * properties map, and getOnlineMethods reports the types of the registered online senders.
 */
package com.jalderia.platform.message;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 一条要发送的消息，methods列出发送方式（发送器的类型，如im、sms），
 * send时交给每种方式对应的发送器发送
 */
public class Message
{
    /**
     * A static injected provider that sendTo uses to reach MessageDao.
     */
    @Inject
    private static Provider<MessageDao> daoProvider;

    /**
     * 接收者
     */
    private Integer userId;

    /**
     * 接收者的电话号码，不指定时由发送器按接收者查找
     */
    private String phone;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 发送方式
     */
    private List<String> methods;

    /**
     * 消息链接，依次尝试，第一个是主链接
     */
    private String[] urls;

    /**
     * 发送消息的应用
     */
    private String app;

    /**
     * 消息对应的功能和功能中的对象
     */
    private String function;

    private String functionId;

    /**
     * 发送者
     */
    private Integer sender;

    /**
     * 发送部门
     */
    private Integer fromDeptId;

    /**
     * 接收部门
     */
    private Integer toDeptId;

    /**
     * 是否强制发送，即不受接收者消息设置的限制
     */
    private boolean force;

    /**
     * 发送器使用的其他属性
     */
    private Map<String, Object> properties;

    public Message()
    {
    }

    /**
     * 所有即时消息发送器的类型，返回的列表可以修改
     */
    public static List<String> getOnlineMethods()
    {
        // Collects each distinct OnlineMessageSender type in the order the beans are listed. If
        // the lookup fails, the error is logged and whatever was gathered is returned, possibly an
        // empty list.
        List<String> methods = new ArrayList<String>();
        try
        {
            for (OnlineMessageSender sender : Tools.getBeanList(OnlineMessageSender.class))
            {
                if (!methods.contains(sender.getType()))
                    methods.add(sender.getType());
            }
        }
        catch (Exception ex)
        {
            Tools.log(ex);
        }

        return methods;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    /**
     * 消息内容，同getContent
     */
    public String getMessage()
    {
        return content;
    }

    public void setMessage(String message)
    {
        this.content = message;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public List<String> getMethods()
    {
        return methods;
    }

    public void setMethods(String... methods)
    {
        // Copies into a new list, so later changes to the caller's array do not reach this
        // message. Calling setMethods with no arguments gives an empty list.
        this.methods = methods == null ? null : new ArrayList<String>(Arrays.asList(methods));
    }

    public void setMethods(Collection<String> methods)
    {
        this.methods = methods == null ? null : new ArrayList<String>(methods);
    }

    public String[] getUrls()
    {
        return urls;
    }

    public void setUrls(String... urls)
    {
        // Keeps the caller's array itself, so changing that array afterwards changes this
        // message's links.
        this.urls = urls;
    }

    /**
     * 主链接
     */
    public String getUrl()
    {
        // Returns null when no links are set or the array is empty.
        return urls == null || urls.length == 0 ? null : urls[0];
    }

    public void setUrl(String url)
    {
        // A null url clears all links instead of storing a one-element array that holds null.
        this.urls = url == null ? null : new String[]{url};
    }

    /**
     * 手机上打开的链接，即主链接
     */
    public String getPhoneUrl()
    {
        return getUrl();
    }

    public String getApp()
    {
        return app;
    }

    public void setApp(String app)
    {
        this.app = app;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    public String getFunctionId()
    {
        return functionId;
    }

    public void setFunctionId(String functionId)
    {
        this.functionId = functionId;
    }

    public Integer getSender()
    {
        return sender;
    }

    public void setSender(Integer sender)
    {
        this.sender = sender;
    }

    public Integer getFromDeptId()
    {
        return fromDeptId;
    }

    public void setFromDeptId(Integer fromDeptId)
    {
        this.fromDeptId = fromDeptId;
    }

    public Integer getToDeptId()
    {
        return toDeptId;
    }

    public void setToDeptId(Integer toDeptId)
    {
        this.toDeptId = toDeptId;
    }

    public boolean isForce()
    {
        return force;
    }

    public void setForce(boolean force)
    {
        this.force = force;
    }

    public Object getProperty(String name)
    {
        return properties == null ? null : properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        // The map is created on the first setProperty call, so getProperty on a fresh message
        // returns null.
        if (properties == null)
            properties = new HashMap<String, Object>();

        properties.put(name, value);
    }

    /**
     * 复制一条消息，发给另一个接收者
     */
    private Message copyTo(Integer userId)
    {
        // Copies every field except phone, which stays null on the copy.
        Message message = new Message();
        message.userId = userId;
        message.content = content;
        // methods and properties get new containers, so changing one copy leaves the others
        // unchanged; the urls array is shared with the source.
        message.methods = methods == null ? null : new ArrayList<String>(methods);
        message.urls = urls;
        message.app = app;
        message.function = function;
        message.functionId = functionId;
        message.sender = sender;
        message.fromDeptId = fromDeptId;
        message.toDeptId = toDeptId;
        message.force = force;
        message.properties = properties == null ? null : new HashMap<String, Object>(properties);

        return message;
    }

    /**
     * 用methods中的每种方式发送消息，某种方式发送失败时记录日志，继续用其他方式发送
     */
    public void send()
    {
        if (methods == null || methods.isEmpty())
            return;

        List<MessageSender> senders;
        try
        {
            // If the senders cannot be listed, the error is logged and nothing is sent by any
            // method.
            senders = Tools.getBeanList(MessageSender.class);
        }
        catch (Exception ex)
        {
            Tools.log(ex);
            return;
        }

        // For each method in list order, only the first sender with a matching type receives the
        // message, and a method with no matching sender is skipped without notice. Example:
        // methods [im, sms] with one im sender and no sms sender sends once.
        for (String method : methods)
        {
            for (MessageSender sender : senders)
            {
                if (method.equals(sender.getType()))
                {
                    try
                    {
                        sender.send(this);
                    }
                    catch (Throwable ex)
                    {
                        Tools.log("send message by " + method + " fail", ex);
                    }

                    // Only the first sender of a type sends, so a type registered twice sends once.
                    break;
                }
            }
        }
    }

    /**
     * 把消息发给部门中拥有某个应用权限的用户，比如od_exchange_notify，
     * 部门中没有这样的用户时不发送
     *
     * @param app    应用
     * @param deptId 部门
     */
    public void sendTo(String app, Integer deptId)
    {
        List<Integer> userIds;
        try
        {
            // If the DAO fails, the error is logged and nothing is sent.
            userIds = daoProvider.get().getAppUserIds(app, deptId);
        }
        catch (Exception ex)
        {
            Tools.log(ex);
            return;
        }

        // Sets toDeptId on this message only when it is unset. Example: sendTo(app, 5) and then
        // sendTo(app, 7) leaves 5 for both rounds.
        if (toDeptId == null)
            toDeptId = deptId;

        // Each user gets a separate copy, and send logs sender failures instead of throwing them.
        // An empty user list sends nothing.
        for (Integer id : userIds)
            copyTo(id).send();
    }
}
