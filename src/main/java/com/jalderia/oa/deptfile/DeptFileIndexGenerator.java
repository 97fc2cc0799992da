/*
 * Sets up an index generator to build its index from DeptFile objects.
 */
package com.jalderia.oa.deptfile;

import com.jalderia.platform.commons.IndexGenerator;

/**
 * 建立部门文件索引
 *
 */
public class DeptFileIndexGenerator extends IndexGenerator
{
    public DeptFileIndexGenerator()
    {
        setClasses(DeptFile.class);
    }
}
