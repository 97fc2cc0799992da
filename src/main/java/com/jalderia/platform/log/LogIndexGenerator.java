/*
 * Index generator set up at construction to cover only the OperationLog class.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.commons.IndexGenerator;

/**
 * 日志转向索引
 *
 */
public class LogIndexGenerator extends IndexGenerator
{
    public LogIndexGenerator()
    {
        setClasses(OperationLog.class);
    }
}
