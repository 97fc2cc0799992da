package com.jalderia.ods.flow;

import com.jalderia.platform.flow.SystemFlowInstance;

import net.cyan.thunwind.annotation.Entity;

/**
 * 公文流程引擎的实例表
 */
@Entity(table = "PFFLOWINSTANCE_OD", keys = "instanceId")
public class OdSystemFlowInstance extends SystemFlowInstance
{

}
