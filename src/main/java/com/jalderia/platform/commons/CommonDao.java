package com.jalderia.platform.commons;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 通用的数据访问对象，不针对某个实体，用于按实体类和主键读写以及执行任意OQL
 */
public abstract class CommonDao extends GeneralDao
{
}
