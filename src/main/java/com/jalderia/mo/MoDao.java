package com.jalderia.mo;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 移动应用的dao，移动用户和应用的读写都通过GeneralDao的通用方法
 */
public abstract class MoDao extends GeneralDao
{
}
