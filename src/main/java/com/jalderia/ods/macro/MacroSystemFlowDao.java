/*
 * Binds the platform system-flow DAO to the macro flow instance and step entity tables.
 */
package com.jalderia.ods.macro;

import com.jalderia.platform.flow.SystemFlowDao;

public abstract class MacroSystemFlowDao extends SystemFlowDao
{
    public MacroSystemFlowDao()
    {
        super(MacroSystemFlowInstance.class, MacroSystemFlowStep.class);
    }
}
