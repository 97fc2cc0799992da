package com.jalderia.ods.dict;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 公文系统字典的查询
 */
public abstract class DictDao extends GeneralDao
{
    /**
     * 紧急程度
     */
    @OQL("select d from OdDict d where dictType='priority' order by orderId")
    public abstract List<OdDict> getPriorityList() throws Exception;

    /**
     * 密级
     */
    @OQL("select d from OdDict d where dictType='secret' order by orderId")
    public abstract List<OdDict> getSecretList() throws Exception;

    /**
     * 部门可以使用的印章，包括所有部门通用的印章
     *
     * @param deptId 部门id
     */
    @OQL("select d from OdDict d where dictType='seal' and (deptId=:1 or deptId is null) order by orderId")
    public abstract List<OdDict> getSealList(Integer deptId) throws Exception;
}
