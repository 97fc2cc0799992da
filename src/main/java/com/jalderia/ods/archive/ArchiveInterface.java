package com.jalderia.ods.archive;

/**
 * 归档接口
 */
public interface ArchiveInterface
{
    /**
     * 归档一个Archive对象
     * @param archive 归档对象
     * @throws Exception 归档出错时抛出异常
     */
    public void archive(Archive archive) throws Exception;
}
