/*
 * Adds nothing to OrganManager but getDao, which returns the injected OrganDao so callers can read
 * organ and audit records through the manager.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganManager;

import net.cyan.nest.annotation.Inject;

/**
 * 需要审核的组织机构管理，提供组织机构的数据访问以读取审核记录和组织机构
 *
 */
public class AuditOrganManager extends OrganManager
{
    @Inject
    private OrganDao organDao;

    public AuditOrganManager()
    {
    }

    public OrganDao getDao()
    {
        return organDao;
    }
}
