/*
 * Top-level form definition holding display settings, free-form settings and process maps, and the
 * ordered list of form items. addItem is the path that registers items: it fills in a generated id
 * when none is set, appends the item, then links Layout items back to this form. createItemId
 * draws random "field"-prefixed ids until no current item's containsId matches, so ids generated
 * that way don't clash with existing ones. items() exposes the same list for the FormItemContainer
 * interface.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.cyan.commons.util.StringUtils;

public class Form3 implements FormItemContainer
{
    /**
     * A single generator is shared by every form instance rather than each form seeding its own.
     */
    private static final Random RANDOM = new Random();

    private Integer formId;

    private String formName;

    private String labelPosition = "right";

    private String fontSizeControl = "normal";

    private int labelWidth = 120;

    private boolean hideEmptyLabel = true;

    private String lineGap = "lineGap_normal";

    private String tipOut = "out";

    private Map<String, String> settings = new HashMap<String, String>();

    private String groupId;

    /**
     * getFormItems hands out this very list, so items appended to it directly skip id generation
     * and Layout linking done by addItem.
     */
    private List<FormItem<?>> formItems = new ArrayList<FormItem<?>>();

    private String remark = "";

    private Map<String, Object> process = new HashMap<String, Object>();

    public Form3()
    {
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getLabelPosition()
    {
        return labelPosition;
    }

    public void setLabelPosition(String labelPosition)
    {
        this.labelPosition = labelPosition;
    }

    public String getFontSizeControl()
    {
        return fontSizeControl;
    }

    public void setFontSizeControl(String fontSizeControl)
    {
        this.fontSizeControl = fontSizeControl;
    }

    public int getLabelWidth()
    {
        return labelWidth;
    }

    public void setLabelWidth(int labelWidth)
    {
        this.labelWidth = labelWidth;
    }

    public boolean isHideEmptyLabel()
    {
        return hideEmptyLabel;
    }

    public void setHideEmptyLabel(boolean hideEmptyLabel)
    {
        this.hideEmptyLabel = hideEmptyLabel;
    }

    public String getLineGap()
    {
        return lineGap;
    }

    public void setLineGap(String lineGap)
    {
        this.lineGap = lineGap;
    }

    public String getTipOut()
    {
        return tipOut;
    }

    public void setTipOut(String tipOut)
    {
        this.tipOut = tipOut;
    }

    public Map<String, String> getSettings()
    {
        return settings;
    }

    public void setSettings(Map<String, String> settings)
    {
        this.settings = settings;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public List<FormItem<?>> getFormItems()
    {
        return formItems;
    }

    public void setFormItems(List<FormItem<?>> formItems)
    {
        this.formItems = formItems;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Map<String, Object> getProcess()
    {
        return process;
    }

    public void setProcess(Map<String, Object> process)
    {
        this.process = process;
    }

    public void addItem(FormItem<?> formItem)
    {
        // Only an id StringUtils.isEmpty reports as empty is replaced; an existing id is kept and
        // not checked against other items.
        if (StringUtils.isEmpty(formItem.getId()))
            formItem.setId(createItemId());

        formItems.add(formItem);

        // Layout items receive this form through setForm3 after being appended; other item kinds
        // are not linked.
        if (formItem instanceof Layout)
            ((Layout) formItem).setForm3(this);
    }

    public String createItemId()
    {
        while (true)
        {
            // nextInt(99999) gives 0 to 99998, so a draw of 4217 produces "field4217"; there is no
            // zero padding, so id lengths vary.
            int random = RANDOM.nextInt(99999);
            String id = "field" + random;
            // Each top-level item is asked through containsId, and a clash simply triggers another
            // draw.
            if (formItems.stream().noneMatch(fi -> fi.containsId(id)))
                return id;
        }
    }

    /**
     * Same list as getFormItems, returned for the container interface.
     */
    public List<FormItem<?>> items()
    {
        return getFormItems();
    }
}
