/*
 * Dispatches an event to at most one listener, looked up in the bean container by a name built
 * from the event's class and a type suffix.
 */
package com.jalderia.platform.commons.event;

import com.jalderia.platform.commons.Tools;

/**
 * 触发事件：事件的监听器是容器中名称为"事件类名.事件类型"的EventListener，
 * 如com.jalderia.oa.mail.Mail.receive，没有监听器时不做任何事
 */
public final class Events
{
    private Events()
    {
    }

    /**
     * 触发事件，监听器抛出的异常返回给调用者
     *
     * @param event 事件对象
     * @param type  事件类型
     */
    @SuppressWarnings("unchecked")
    public static <T> void invoke(T event, String type) throws Exception
    {
        // For a receive event the bean name is the event class's full name followed by ".receive".
        // The event must not be null, since getClass is called on it.
        EventListener<T> listener = Tools.getBean(EventListener.class, event.getClass().getName() + "." + type);
        if (listener != null)
            listener.invoke(event);
    }
}
