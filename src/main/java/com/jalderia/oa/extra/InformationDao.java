package com.jalderia.oa.extra;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 *DAO接口
 *
 * 
 */
public abstract class InformationDao extends GeneralDao
{
     /**
     * 根据userId获取Information对象
     *
     * @param userId 用户Id
     * @return 返回Information对象
     * @throws Exception
     */
     @OQL("select info from Information info where info.userId = :1")
     public abstract Information getInformationByUserId(Integer userId)throws Exception;
}
