/*
 * Holds the batch finishing and batch signing settings as a single shared instance; getters and
 * setters pass values through unchanged, so the null meanings described on each field are left to
 * callers to apply.
 */
package com.jalderia.ods.batchend;

import java.util.List;

import net.cyan.nest.annotation.Injectable;

/**
 * 批量办结和批量签收的配置
 */
@Injectable(singleton = true)
public class BatchEndConfig
{
    /**
     * 要处理的数据库名称，每个数据库各启动一个任务，为空时只处理默认数据库
     */
    private List<String> dbNames;

    /**
     * 是否循环办结（逐步办结直到没有可办结的步骤），为空时也按循环办结，否则一次办结
     */
    private Boolean cycleEnd;

    public List<String> getDbNames()
    {
        return dbNames;
    }

    public void setDbNames(List<String> dbNames)
    {
        this.dbNames = dbNames;
    }

    public Boolean getCycleEnd()
    {
        return cycleEnd;
    }

    public void setCycleEnd(Boolean cycleEnd)
    {
        this.cycleEnd = cycleEnd;
    }
}
