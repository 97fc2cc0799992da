/*
 * Data access for UserSign records; getUserSign loads one by its user id key.
 */
package com.jalderia.platform.sign;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class SignDao extends GeneralDao
{
    @LoadByKey
    public abstract UserSign getUserSign(Integer userId) throws Exception;
}
