/*
 * Stores macro flow steps in their own table keyed by stepId and preStepId.
 */
package com.jalderia.ods.macro;

import com.jalderia.platform.flow.SystemFlowStep;

import net.cyan.thunwind.annotation.Entity;

@Entity(table = "PFFLOWSTEP_MC", keys = {"stepId", "preStepId"})
public class MacroSystemFlowStep extends SystemFlowStep
{
}
