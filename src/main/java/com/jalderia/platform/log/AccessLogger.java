/*
 * Receives each access record the filter queues; BaseAccessLogger is bound as default.
 */
package com.jalderia.platform.log;

import net.cyan.nest.annotation.ImplementedBy;

/**
 * 记录用户的访问日志
 */
@ImplementedBy(BaseAccessLogger.class)
public interface AccessLogger
{
    public void log(AccessRecord record) throws Exception;
}
