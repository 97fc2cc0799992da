/*
 * Describes a dialog for one record: labelled controls one per row, optionally spanning two
 * columns and marked required, with buttons below. Field-name overloads wrap the field in a
 * CInput, and all variants return the control rather than the field item.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.CInput;
import net.cyan.crud.view.components.Component;

/**
 * 编辑一条记录的对话框：一行一个带标题的控件，下方是按钮
 */
public class SimpleDialogView extends AbstractPageView<SimpleDialogView>
{
    private String title;

    public SimpleDialogView()
    {
        setPage("dialog");
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param required 是否必填
     */
    public CData addComponent(String label, String field, boolean required)
    {
        // Creates a CInput for the field and marks the field item required as asked.
        CData component = new CInput(field);
        addField(label, component).setRequired(required);
        return component;
    }

    public <C extends Component> C addComponent(String label, C component, boolean required)
    {
        addField(label, component).setRequired(required);
        return component;
    }

    /**
     * 占两列宽度的控件
     */
    public CData addDoubleComponent(String label, String field, boolean required)
    {
        return addDoubleComponent(label, new CInput(field), required);
    }

    public <C extends Component> C addDoubleComponent(String label, C component, boolean required)
    {
        // The field item is marked both required as given and double width.
        Field item = addField(label, component);
        item.setRequired(required);
        item.setDoubled(true);
        return component;
    }

    /**
     * 确定和取消按钮
     */
    public SimpleDialogView addDefaultButtons()
    {
        // Appends OK then Cancel. Each call appends them again.
        addButton(Buttons.ok());
        addButton(Buttons.cancel());
        return this;
    }
}
