/*
 * A division selector that turns administrative divisions into items and loads them level by level
 * through a statically injected DAO provider. Item IDs are always division IDs, while the item
 * value is the ID, code or name depending on valueType. Lookups by value and selection by code
 * follow the same setting.
 */
package com.jalderia.platform.addivision;

import com.jalderia.platform.commons.components.PageDivisionSelector;

import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class PageAdDivisionSelector extends PageDivisionSelector<AdDivision>
{
    /**
     * Static provider resolved with get() on each lookup rather than once.
     */
    @Inject
    private static Provider<AdDivisionDao> daoProvider;

    /**
     * Defaults to ID, so item values equal item IDs unless changed.
     */
    private AdDivisionValueType valueType = AdDivisionValueType.ID;

    public AdDivisionValueType getValueType()
    {
        return valueType;
    }

    public void setValueType(AdDivisionValueType valueType)
    {
        this.valueType = valueType;
    }

    @Override
    public Item toItem(AdDivision adDivision)
    {
        Item item = new Item();
        item.setId(adDivision.getDivisionId().toString());
        item.setText(adDivision.getDivisionName());

        // If valueType is null, the item value is left unset.
        if (valueType == AdDivisionValueType.ID)
            item.setValue(adDivision.getDivisionId().toString());
        else if (valueType == AdDivisionValueType.CODE)
            item.setValue(adDivision.getDivisionCode());
        else if (valueType == AdDivisionValueType.NAME)
            item.setValue(adDivision.getDivisionName());

        return item;
    }

    @Override
    protected List<AdDivision> getObjs(String parentItemId) throws Exception
    {
        // An empty parent ID maps to 0, which lists the top-level divisions.
        return daoProvider.get().getAdDivisions(StringUtils.isEmpty(parentItemId) ? 0 : Integer.valueOf(parentItemId));
    }

    @Override
    protected AdDivision getObj(String itemId) throws Exception
    {
        return daoProvider.get().getAdDivision(Integer.valueOf(itemId));
    }

    @Override
    protected AdDivision getObjByValue(String value) throws Exception
    {
        // NAME has no lookup here, so values under that setting resolve to null.
        if (valueType == AdDivisionValueType.ID)
            return getObj(value);
        else if (valueType == AdDivisionValueType.CODE)
            return daoProvider.get().getAdDivisionByCode(value);

        return null;
    }

    @Override
    protected AdDivision getParentObj(AdDivision adDivision) throws Exception
    {
        // A parent ID of 0 marks a top-level division, which reports no parent.
        if (adDivision.getParentDivisionId() == 0)
            return null;

        return adDivision.getParent();
    }

    /**
     * 通过行政区划代码设定被选中的数据
     *
     * @param divisionCode 行政区划代码
     * @throws Exception 数据库异常
     */
    public void setSelectedDivisionCode(String divisionCode) throws Exception
    {
        // Under CODE the code is itself the item value. Under ID or NAME the code is resolved to a
        // division and selected by its ID, and an unknown code leaves the selection unchanged.
        if (valueType == AdDivisionValueType.CODE)
            setSelectedValue(divisionCode);
        else
        {
            AdDivision adDivision = daoProvider.get().getAdDivisionByCode(divisionCode);

            if (adDivision != null)
                setSelectedId(adDivision.getDivisionId().toString());
        }
    }
}
