package com.jalderia.ods.flow;

import com.jalderia.platform.flow.SystemFlowStep;

import net.cyan.thunwind.annotation.Entity;

/**
 * 公文流程引擎的步骤表
 */
@Entity(table = "PFFLOWSTEP_OD", keys = {"stepId", "preStepId"})
public class OdSystemFlowStep extends SystemFlowStep
{

}
