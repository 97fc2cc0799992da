package com.jalderia.platform.flow;

import com.jalderia.platform.commons.Tools;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.KeyValue;

/**
 * 列出某一类流程组件的实现，供选择
 */
public final class FlowComponents
{
    private FlowComponents()
    {
    }

    /**
     * The registered implementations of a component type: the class name as key and the simple
     * class name as text.
     */
    public static List<KeyValue<String>> getComponents(Class<? extends FlowComponent<?>> type)
    {
        List<KeyValue<String>> result = new ArrayList<KeyValue<String>>();
        // Any failure while listing the beans is only logged, so callers get the entries gathered
        // so far, possibly none, and never an exception.
        try
        {
            for (FlowComponent<?> component : Tools.getBeanList(type))
            {
                Class<?> c = component.getClass();
                result.add(new KeyValue<String>(c.getName(), c.getSimpleName()));
            }
        }
        catch (Exception ex)
        {
            Tools.log(ex);
        }

        return result;
    }
}
