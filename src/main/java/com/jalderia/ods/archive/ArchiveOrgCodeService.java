/*
 * Holds the injected archive org code DAO and hands it to callers.
 */
package com.jalderia.ods.archive;

import net.cyan.nest.annotation.Inject;

public class ArchiveOrgCodeService
{
    @Inject
    private ArchiveOrgCodeDao dao;

    public ArchiveOrgCodeDao getDao()
    {
        return dao;
    }
}
