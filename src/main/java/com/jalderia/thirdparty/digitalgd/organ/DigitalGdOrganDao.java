/*
 * Data access for the records that link a local user id to an external user id.
 */
package com.jalderia.thirdparty.digitalgd.organ;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class DigitalGdOrganDao extends GeneralDao
{
    @GetByField("zmUserId")
    public abstract GdSgUser getGdSgUserByZmId(Integer zmUserId) throws Exception;
}
