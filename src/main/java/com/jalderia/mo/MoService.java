package com.jalderia.mo;

import net.cyan.nest.annotation.Inject;

/**
 * 移动应用服务
 *
 */
public class MoService
{
    /**
     * Provides access to the injected MoDao for other code.
     */
    @Inject
    private MoDao dao;

    public MoDao getDao()
    {
        return dao;
    }
}
