package com.jalderia.ods.flow;

/**
 * TODO
 */
public abstract class AbstractOdWorkSheetItemList<T extends OdWorkSheetItem>
{
}
