package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.Tools;

import java.sql.Date;
import java.util.Collection;

/**
 * 批量办阅操作的抽象类
 * <p>
 *     实现批量办文和批量阅文的接口
 * </p>
 */
public abstract class BatchEndService
{
    /**
     * Created lazily by getDao for the database named by dbName.
     */
    private BatchEndLogDao dao;

    /**
     * 数据库的名称
     */
    private String dbName;

    protected BatchEndLogDao getDao() throws Exception
    {
        // Looked up once; changing dbName after the first call does not change the cached dao.
        if (dao == null)
            dao = Tools.getBean(BatchEndLogDao.class, dbName);

        return dao;
    }


    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }


    /**
     * 批量更新实例、步骤的状态，并记录日志
     *
     * @param userIds 待办阅实例的主办人id的集合
     * @param log 日志对象
     * @param noEndStates 不需要批量办阅的步骤的状态
     * @param endState 批量办阅后，对应的步骤状态
     * @param lowerDate 含文起始日期
     * @param upperDate 含文结束日期
     * @return 更新的实例的个数
     */
    public abstract int updateStepAndLog(Collection<Integer> userIds, BatchEndLog log, String type,
                                         int[] noEndStates, int endState, Date lowerDate, Date upperDate) throws Exception;
}
