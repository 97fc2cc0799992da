package com.jalderia.oa.manual.dao;

import com.jalderia.oa.manual.entity.ManualDept;
import com.jalderia.oa.manual.entity.ManualInfo;
import com.jalderia.platform.menu.Menu;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 操作手册 dao及基础方法
 */

public abstract class ManualDao extends GeneralDao {


    /**
     * 一级权限列表
     *
     * @return 一级权限列表
     * @throws Exception 查询权限异常
     */
    @OQL("select m from Menu m where parentMenuId is null and valid = 1 order by m.orderId")
    public abstract List<Menu> getTopMenus() throws Exception;

    /**
     * 根据父权限id读取子权限
     *
     * @param parentMenuId 父权限id
     * @return 子权限列表
     * @throws Exception 查询权限异常
     */
    @OQL("select m from Menu m where parentMenuId = :1 and valid = 1 order by m.orderId")
    public abstract List<Menu> getMenuByParentId(String parentMenuId) throws Exception;

    /**
     * 统计某权限下子权限个数
     *
     * @param parentMenuId 父权限id
     * @return 此权限下子权限个数
     * @throws Exception 统计权限异常
     */
    @OQL("select count(1) from Menu m where parentMenuId = :1 and valid = 1  ")
    public abstract Integer getMenuCount(String parentMenuId) throws Exception;

    /**
     * 查询某部门下是否存在某信息
     *
     * @param infoId 信息id
     * @param deptId 部门id
     * @return 信息部门绑定关系
     */
    @OQL("select t from ManualDept t where infoId = :1 and deptId = :2")
    public abstract ManualDept getManualDept(Integer infoId, Integer deptId) throws Exception;

    /**
     * 查询某部门下信息列表
     *
     * @param deptId         部门的id
     * @param inheritable    是否上级继承
     * @param allManualByMenu 某权限下所有操作手册id
     * @return 根据部门id获取到对应的操作手册信息id
     * @throws Exception 查询操作手册异常
     */
    @OQL("select t.infoId from ManualDept t where deptId = :1 and inheritable = ?2 and infoId in ?3")
    public abstract List<Integer> getManualInfoList(Integer deptId, Boolean inheritable, List<Integer>  allManualByMenu) throws Exception;

    /**
     * 根据权限id获取绑定的操作手册id
     *
     * @param menuId 权限id
     * @return 此权限下绑定的操作手册id
     * @throws Exception 查询操作手册异常
     */
    @OQL("select t.infoId from ManualInfo t where menuId = ?1 and state = 1 ")
    public abstract List<Integer> getManualInfoByDept(String menuId) throws Exception;

    /**
     * 根据操作手册id获取发布的操作手册
     *
     * @param manualInfoIds 操作手册Ids
     * @return 某个权限下最终获取到的当前用户可见的操作手册信息
     * @throws Exception 查询信息
     */
    @OQL("select t from ManualInfo t where infoId in ?1 and state = 1 order by publishTime desc")
    public abstract ManualInfo getManualInfoByDept(List<Integer>  manualInfoIds) throws Exception;
}
