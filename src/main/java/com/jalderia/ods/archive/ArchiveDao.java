package com.jalderia.ods.archive;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 归档文件数据库操作接口
 */
public abstract class ArchiveDao extends GeneralDao
{
    /**
     * 获得流程实例归档后的档案，最近归档的优先
     *
     * @param instanceId 流程实例id
     * @return 档案，未归档时返回null
     * @throws Exception 数据库操作异常
     */
    @OQL("select a from Archive a where instanceId=:1 order by archiveId desc limit 1")
    public abstract Archive getArchiveByInstanceId(Long instanceId) throws Exception;
}
