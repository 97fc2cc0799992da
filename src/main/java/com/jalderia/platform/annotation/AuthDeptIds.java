package com.jalderia.platform.annotation;

import com.jalderia.platform.organ.AllDeptFilter;
import com.jalderia.platform.organ.DeptInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.cyan.commons.util.Filter;

/**
 * 用来注解分权部门的数据成员或方法，通过这个注解，自动获取当前访问者所能看到的部门
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface AuthDeptIds
{
    /**
     * 返回特定层级的部门，如果是-1表示所有层级（默认值）
     *
     * @return 部门层级
     */
    int level() default -1;

    /**
     * 返回符合特定条件的部门
     *
     * @return 部门条件
     */
    String condition() default "";

    /**
     * 分权所属的App
     *
     * @return App
     */
    String app() default "";

    /**
     * 对最终结果进行过滤
     *
     * @return 过滤器
     */
    Class<? extends Filter<DeptInfo>> filter() default AllDeptFilter.class;
}
