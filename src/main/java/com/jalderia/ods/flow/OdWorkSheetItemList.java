package com.jalderia.ods.flow;

import net.cyan.arachne.annotation.Service;

/**
 * 当前用户的公文工作列表
 */
@Service(url = "/ods/flow/worksheet")
public class OdWorkSheetItemList extends AbstractOdWorkSheetItemList<OdWorkSheetItem>
{
}
