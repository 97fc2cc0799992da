/*
 * Returns one record for a department with an exact send-number match, the earliest by createTime.
 */
package com.jalderia.ods.record;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class SendNumberRecordDao extends GeneralDao
{
    @OQL("select s from SendNumberRecord s where s.deptId=:1 and s.sendNumber=:2 order by s.createTime limit 1")
    public abstract SendNumberRecord getSendNumberRecordBySendNumber(Integer deptId, String sendNumber);
}
