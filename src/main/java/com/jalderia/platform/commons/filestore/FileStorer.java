/*
 * Contract for a file store identified by id and name. It checks access per user and department,
 * lists files into a FileQuery, saves uploads into a catalog, and reads files and catalogs back.
 */
package com.jalderia.platform.commons.filestore;

import java.util.List;

import net.cyan.commons.util.InputFile;

/**
 * 文件存储器
 *
 */
public interface FileStorer
{
    String getId();

    String getName();

    /**
     * 检查是否有访问指定文件清单的权限
     * @param userId 用户ID
     * @param deptId 部门ID
     * @param readOnly 是否是只读
     */
    boolean isValid(Integer userId, Integer deptId, boolean readOnly);

    void loadFileList(FileQuery query) throws Exception;

    void save(InputFile file, Integer userId, Integer deptId, String catalogId, String fileId, String fileName)
            throws Exception;

    /**
     * Catalog creation, sub items and single-file lookup are optional; these defaults return null
     * unless an implementation overrides them.
     */
    default String createCatalog(String parentCatalogId, String catalogName, Integer userId, Integer deptId)
            throws Exception
    {
        return null;
    }

    List<InputFile> get(String fileId, Integer userId, Integer deptId) throws Exception;

    List<FileCatalog> getCatalogs(String parent, Integer userId, Integer deptId, boolean all) throws Exception;

    default List<FileSubItem> getSubItems(String fileId, Integer userId, Integer deptId) throws Exception
    {
        return null;
    }

    default InputFile getFile(String fileId, String subId, Integer userId, Integer deptId) throws Exception
    {
        return null;
    }
}
