package com.jalderia.oa.secretary.dao;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 领导秘书管理
 */
public abstract class LeaderSecretaryDao extends GeneralDao
{
}
