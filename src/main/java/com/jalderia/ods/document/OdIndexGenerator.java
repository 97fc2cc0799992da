/*
 * Index generator fixed to the exchange and flow classes. The constructor registers Send,
 * ReceiveBase, OdFlowInstanceQ, OdFlowStepD and OdFlowStepQ with the base IndexGenerator.
 * getManager and setManager only pass through to the superclass.
 */
package com.jalderia.ods.document;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.ods.flow.OdFlowStepD;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.platform.commons.IndexGenerator;

/**
 * 公文交换管理索引产生器
 *
 */
public class OdIndexGenerator extends IndexGenerator
{
    public OdIndexGenerator()
    {
        setClasses(Send.class, ReceiveBase.class, OdFlowInstanceQ.class, OdFlowStepD.class, OdFlowStepQ.class);
    }

    @Override
    public String getManager()
    {
        return super.getManager();
    }

    @Override
    public void setManager(String manager)
    {
        super.setManager(manager);
    }
}
