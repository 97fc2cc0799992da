package com.jalderia.ods.flow;

import net.cyan.arachne.annotation.Service;

/**
 * 单位内部办理的公文流程的页面
 */
@Service(url = "/ods/flow/inner")
public class InnerFlowPage extends OdFlowPage
{
}
