package com.jalderia.ods.receipt;

import com.jalderia.platform.commons.Tools;

/**
 * 按回执的类型找到回执组件
 */
public final class ReceiptComponents
{
    private ReceiptComponents()
    {
    }

    /**
     * The registered component of the receipt type; null when there is none.
     */
    public static ReceiptComponent getComponent(String type) throws Exception
    {
        // The first component whose type equals the given type wins. A component without a type
        // never matches, and a null type finds nothing.
        for (ReceiptComponent component : Tools.getBeanList(ReceiptComponent.class))
        {
            if (component.getType() != null && component.getType().equals(type))
                return component;
        }

        return null;
    }
}
