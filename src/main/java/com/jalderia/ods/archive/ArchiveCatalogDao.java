package com.jalderia.ods.archive;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 档案目录数据库操作接口
 */
public abstract class ArchiveCatalogDao extends GeneralDao
{
    /**
     * 获得指定目录id的目录
     *
     * @param catalogId 目录id
     * @return 相应目录
     * @throws Exception 数据库操作异常
     */
    @LoadByKey
    public abstract ArchiveCatalog getCatalog(Integer catalogId) throws Exception;

    /**
     * 获得系统的唯一根目录，如果数据库中不存在，则创建并保存一个根目录（catalogId是0）
     *
     * @return 根目录
     * @throws Exception 数据库操作异常
     */
    public ArchiveCatalog getRoot() throws Exception
    {
        // Catalog id 0 is reserved for the single root, and the tree and the root-catalog queries
        // depend on it.
        ArchiveCatalog root = load(ArchiveCatalog.class, 0);
        if (root == null)
        {
            root = new ArchiveCatalog();
            // The id is set explicitly so the root row is saved with key 0 rather than a generated
            // key.
            root.setCatalogId(0);
            root.setCatalogName("根目录");
            add(root);
        }

        return root;
    }

    /**
     * 根据年度和部门id获得该部门所有案卷目录
     *
     * @param year 年度
     * @param deptId 部门id
     * @return 该部门所有案卷目录
     * @throws Exception 数据库操作异常
     */
    @OQL("select c from ArchiveCatalog c where year=:1 and deptId=:2 order by orderId")
    public abstract List<ArchiveCatalog> getCatalogs(Integer year, Integer deptId) throws Exception;

    /**
     * 根据年度和部门id获得该部门所有根案卷目录
     *
     * @param year 年度
     * @param deptId 部门id
     * @return 该部门所有根案卷目录
     * @throws Exception 数据库操作异常
     */
    @OQL("select c from ArchiveCatalog c where year=:1 and deptId=:2 and parentCatalogId=0 order by orderId")
    public abstract List<ArchiveCatalog> getRootCatalogs(Integer year, Integer deptId) throws Exception;

    /**
     * 根据年度、部门id和案卷目录名称获得根目录
     *
     * @param year 年度
     * @param deptId 部门id
     * @param catalogName 案卷目录名称
     * @return 指定案卷目录对象
     * @throws Exception 数据库操作异常
     */
    @OQL("select c from ArchiveCatalog c where year=:1 and deptId=:2 and catalogName=:3 and (parentCatalogId is null or parentCatalogId=0)")
    public abstract ArchiveCatalog getCatalog(Integer year, Integer deptId, String catalogName) throws Exception;

    /**
     * 根据年度、部门id和案卷目录名称获得根目录
     *
     * @param year 年度
     * @param deptId 部门id
     * @param catalogName 案卷目录名称
     * @return 指定案卷目录对象
     * @throws Exception 数据库操作异常
     */
    @OQL("select c from ArchiveCatalog c where year=:1 and deptId=:2 and catalogName=:3 and parentCatalogId=0 order by orderId")
    public abstract ArchiveCatalog getRootCatalog(Integer year, Integer deptId, String catalogName) throws Exception;

    /**
     * 获得年度和部门id下的所有根目录的名称
     *
     * @param year 年度
     * @param deptId 部门id
     * @return 所有根目录名称
     * @throws Exception 数据库操作异常
     */
    @OQL("select catalogName from ArchiveCatalog where year=:1 and deptId=:2 and (parentCatalogId is null or parentCatalogId=0) order by orderId")
    public abstract List<String> getCatalogNames(Integer year, Integer deptId) throws Exception;
}
