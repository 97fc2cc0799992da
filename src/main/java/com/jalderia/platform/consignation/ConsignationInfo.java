/*
 * Immutable value pairing a delegation record id with a consignee id. It is Serializable with a
 * fixed serialVersionUID, so serialized forms stay compatible while the fields are unchanged.
 */
package com.jalderia.platform.consignation;

import java.io.Serializable;

/**
 * 委托的结果：第一层委托设置的id和最终的被委托人
 *
 */
public class ConsignationInfo implements Serializable
{
    private static final long serialVersionUID = 6641820952377310128L;

    private final Integer consignationId;

    private final Integer consignee;

    public ConsignationInfo(Integer consignationId, Integer consignee)
    {
        this.consignationId = consignationId;
        this.consignee = consignee;
    }

    public Integer getConsignationId()
    {
        return consignationId;
    }

    public Integer getConsignee()
    {
        return consignee;
    }
}
