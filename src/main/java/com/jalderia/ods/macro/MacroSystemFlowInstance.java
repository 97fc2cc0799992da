/*
 * Stores macro flow instances in their own table keyed by instanceId, indexed on department and
 * start time.
 */
package com.jalderia.ods.macro;

import com.jalderia.platform.flow.SystemFlowInstance;

import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Indexes;

@Entity(table = "PFFLOWINSTANCE_MC", keys = "instanceId")
@Indexes(@Index(columns = {"DEPTID", "STARTTIME"}))
public class MacroSystemFlowInstance extends SystemFlowInstance
{
}
