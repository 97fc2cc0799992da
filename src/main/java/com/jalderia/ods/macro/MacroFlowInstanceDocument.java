/*
 * Maps the ODMCINSTANCEDOCUMENT table, which links a macro flow instance to an office document
 * under the composite key of instanceId and documentId. MacroDao.getLastFlowInstance joins through
 * it by documentId to reach OD flow instances.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.document.OfficeDocument;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;

@Entity(table = "ODMCINSTANCEDOCUMENT", keys = {"instanceId", "documentId"})
public class MacroFlowInstanceDocument
{
    private Long instanceId;

    // The loaded macro instance is excluded from serialization; only its id travels with the link.
    @NotSerialized
    private MacroFlowInstance instance;

    // Indexed because lookups and joins go by document rather than by instance.
    @Index
    private Long documentId;

    private OfficeDocument document;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public MacroFlowInstance getInstance()
    {
        return instance;
    }

    public void setInstance(MacroFlowInstance instance)
    {
        this.instance = instance;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public OfficeDocument getDocument()
    {
        return document;
    }

    public void setDocument(OfficeDocument document)
    {
        this.document = document;
    }

    // Equality uses both key fields, so both ids must be set before comparing; a null instanceId
    // throws NullPointerException.
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof MacroFlowInstanceDocument))
            return false;

        MacroFlowInstanceDocument that = (MacroFlowInstanceDocument) o;

        if (!instanceId.equals(that.instanceId))
            return false;
        return documentId.equals(that.documentId);

    }

    public int hashCode()
    {
        // Combines the two key hashes with multiplier 31; for instanceId 1 and documentId 2 this
        // gives 31 * 1 + 2 = 33.
        int result = instanceId.hashCode();
        result = 31 * result + documentId.hashCode();
        return result;
    }
}
