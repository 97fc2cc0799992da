/*
 * Looks up receive serial records by department and serial, returning only the record with the
 * earliest createTime.
 */
package com.jalderia.ods.record;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ReceiveSerialRecordDao extends GeneralDao
{
    /**
     * @param serial 收文序号
     * @return 使用该收文序号的收文记录
     */
    @OQL("select s from ReceiveSerialRecord s where s.deptId=:1 and s.serial=:2 order by s.createTime limit 1")
    public abstract ReceiveSerialRecord getReceiveSerialRecordSerial(Integer deptId, String serial);
}
