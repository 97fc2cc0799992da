/*
 * Data access for registrations. Its abstract methods are filled in from their OQL or GetByField
 * annotations, while getFlowInstance loads a flow instance directly. Number allocation reads the
 * highest registered number and the lowest recycled RegisterNumber, each filtered by type and a
 * LIKE prefix pattern. deleteRegisterNumber removes a recycled number once it has been reused.
 */
package com.jalderia.ods.query;

import com.jalderia.platform.flow.SystemFlowInstance;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 公文登记的dao
 */
public abstract class RegisterDao extends GeneralDao
{
    public SystemFlowInstance getFlowInstance(Long instanceId) throws Exception
    {
        return load(SystemFlowInstance.class, instanceId);
    }

    @OQL("select max(number) from com.jalderia.ods.query.Register t where t.type=:1 and t.number like :2")
    public abstract String getMaximumNumber(Integer type, String numberPattern) throws Exception;

    @OQL("select min(number) from com.jalderia.ods.query.RegisterNumber t where t.type=:1 and t.number like :2")
    public abstract String getMinimumNumber(Integer type, String numberPattern) throws Exception;

    @OQLUpdate("delete from com.jalderia.ods.query.RegisterNumber t where t.type=:1 and t.number=:2")
    public abstract void deleteRegisterNumber(Integer type, String number) throws Exception;

    @GetByField("instanceId")
    public abstract Register getRegister(Long instanceId) throws Exception;

    /**
     * Returns the title of the office document joined to the flow instance. It is used when the
     * flow instance itself has no title.
     */
    @OQL("select doc.title from com.jalderia.ods.flow.OdFlowInstance od join com.jalderia.ods.document.OfficeDocument doc " +
            "on od.documentId=doc.documentId where od.instanceId=:1")
    public abstract String getTitleByInstanceId(Long instanceId) throws Exception;
}
