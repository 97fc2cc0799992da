/*
 * Organization change actions with display names. ADD is at position 0 and THAW at 8, and
 * appending a new action keeps earlier positions unchanged.
 */
package com.jalderia.platform.log;

/**
 * 机构人员操作日志的动作，查询时以序号作为值，不能改变顺序
 *
 */
public enum OrganLogAction
{
    ADD("新增"),
    MODIFY("修改"),
    DELETE("删除"),
    MOVEIN("调入"),
    MOVEOUT("调出"),
    SORT("排序"),
    EXPORT("导出"),
    FREEZE("冻结"),
    THAW("解冻");

    private final String name;

    OrganLogAction(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
