/*
 * Generic callback that receives an event of type T and may throw any exception.
 */
package com.jalderia.platform.commons.event;

/**
 * 事件监听器
 *
 */
public interface EventListener<T>
{
    public void invoke(T event) throws Exception;
}
