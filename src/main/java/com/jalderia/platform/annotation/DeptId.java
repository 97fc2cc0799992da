package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注部门的数据成员
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DeptId
{
    /**
     * 返回特定层级的部门，如果是-1表示所有层级（默认值）
     *
     * @return 部门层级
     */
    int level() default -1;
}
