/*
 * Flow DAO bound to the SystemFlowInstance and SystemFlowStep entities, whose shared instance is
 * obtained from an injected static provider.
 */
package com.jalderia.platform.flow;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public abstract class DefaultSystemFlowDao extends SystemFlowDao
{
    @Inject
    private static Provider<DefaultSystemFlowDao> daoProvider;

    public static DefaultSystemFlowDao getInstance()
    {
        return daoProvider.get();
    }

    public DefaultSystemFlowDao()
    {
        super(SystemFlowInstance.class, SystemFlowStep.class);
    }
}
