/*
 * Entity in table OABUSINESSLEDGERITEM, keyed by itemId, recording one form field chosen for a
 * ledger: the form name, field name and field type. OaBusinessLedgerDao looks these items up and
 * deletes them by ledger id, form name and field name.
 */
package com.jalderia.ods.bak;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

@Entity(table = "OABUSINESSLEDGERITEM", keys = "itemId")

public class OaBusinessLedgerItem
{
    /**
     * Generated key, at most 9 digits long.
     */
    @Generatable(length = 9)
    private Integer itemId;

    /**
     * Holds the ledger id that the oaBusinessLedger relation joins on through LEDGERID.
     */
    @ColumnDescription(type = "number(9)")
    private Integer ledgerId;

    /**
     * The ledger object is excluded from serialized output; only ledgerId travels.
     */
    @ToOne("LEDGERID")
    @NotSerialized
    private OaBusinessLedger oaBusinessLedger;
    /**
     * Form, field and type names are each stored in a varchar2(100) column.
     */
    @ColumnDescription(type = "varchar2(100)")

    private String formName;
    @ColumnDescription(type = "varchar2(100)")

    private String fieldName;
    @ColumnDescription(type = "varchar2(100)")

    private String fieldType;


    public Integer getItemId()
    {
        return itemId;
    }

    public void setItemId(Integer itemId)
    {
        this.itemId = itemId;
    }


    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public OaBusinessLedger getOaBusinessLedger()
    {
        return oaBusinessLedger;
    }

    public void setOaBusinessLedger(OaBusinessLedger oaBusinessLedger)
    {
        this.oaBusinessLedger = oaBusinessLedger;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }
}
