/*
 * Lets an item hold child items, with default methods that walk nested containers depth-first in
 * item order.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;
import java.util.List;

public interface FormItemContainer
{
    void addItem(FormItem<?> item);

    List<FormItem<?>> items();

    /**
     * Returns the first input item with the given input name, searching nested containers in
     * place. An item that is both an input and a container is only checked by its name. Returns
     * null when nothing matches.
     */
    default <T extends InputFormItem> T getFormItemByInputName(String inputName)
    {
        for (FormItem<?> formItem : items())
        {
            if (formItem instanceof InputFormItem)
            {
                if (inputName.equals(((InputFormItem) formItem).getInputName()))
                    //noinspection unchecked
                    return (T) formItem;
            }
            else if (formItem instanceof FormItemContainer)
            {
                T item = ((FormItemContainer) formItem).getFormItemByInputName(inputName);
                if (item != null)
                    return item;
            }
        }

        return null;
    }

    default List<FormItem<?>> allItems()
    {
        List<FormItem<?>> items = new ArrayList<>();
        allItems(items);

        return items;
    }

    /**
     * Adds leaf items to the given list, descending into containers without adding the containers
     * themselves. For example, [A, group[B, C]] gives [A, B, C].
     */
    default void allItems(List<FormItem<?>> items)
    {
        for (FormItem<?> formItem : items())
        {
            if (formItem instanceof FormItemContainer)
            {
                ((FormItemContainer) formItem).allItems(items);
            }
            else
            {
                items.add(formItem);
            }
        }
    }
}
