/*
 * Archive target that pushes nothing and only blocks three seconds per document.
 */
package com.jalderia.ods.archive;

/**
 * 空的归档接口，只是在等待三秒钟后返回
 *
 */
public class EmptyArchiveInterface implements ArchiveInterface
{
    @Override
    public void archive(Archive archive) throws Exception
    {
        Thread.sleep(3000);
    }
}
