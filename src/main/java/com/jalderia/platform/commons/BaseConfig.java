/*
 * Holds the department-level setting read from configuration and turns it into an ordered
 * level-to-name map for selection lists.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.annotation.ConfigValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组织机构的基础配置，值从系统配置参数中读取
 */
public class BaseConfig
{
    /**
     * 部门级别，格式为"级别:名称"，用逗号分隔，如"0:科室,1:局,2:地区"，未配置时不区分部门级别
     */
    @ConfigValue(name = "DEPT_LEVELS", defaultValue = "")
    private String deptLevels;

    public BaseConfig()
    {
    }

    /**
     * 未配置时返回null
     */
    public String getDeptLevels()
    {
        // A blank or whitespace-only value counts as unset. A non-blank value is returned
        // untrimmed.
        return deptLevels == null || deptLevels.trim().isEmpty() ? null : deptLevels;
    }

    public void setDeptLevels(String deptLevels)
    {
        this.deptLevels = deptLevels;
    }

    /**
     * 部门级别到名称的映射，第一项是空级别对应的空名称，供选择框使用
     */
    public Map<String, String> getDeptLevelMapWithEmpty()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("", "");

        String levels = getDeptLevels();
        if (levels != null)
        {
            // Entries split on ASCII or full-width commas, and only an ASCII colon separates level
            // from name. For example, "0:科室,1:局" yields ""→"", "0"→"科室", "1"→"局". An entry with no
            // colon, or one that starts with a colon, is skipped.
            for (String item : levels.split("[,，]"))
            {
                int index = item.indexOf(':');
                if (index > 0)
                    map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
            }
        }

        return map;
    }
}
