/*
 * Base class for document flow components that supplies defaults: the delete and stop hooks do
 * nothing, and lookups for linked form bodies and documents return null, so a subclass overrides
 * only the hooks it needs.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.flow.AbstractFlowComponent;

import java.util.List;

public abstract class AbstractOdFlowComponent
        extends AbstractFlowComponent<OdFlowContext>
        implements OdFlowComponent, LinkFormBodyFlowComponent, DocumentFlowComponent
{
    public void deleteFlow(OdFlowInstance instance) throws Exception
    {        
    }

    public void stopFlow(OdFlowInstance instance) throws Exception
    {
    }

    public List<FormBodyItem> getFormBodyItems(OdFlowContext context) throws Exception
    {
        return null;
    }

    public OfficeDocument getDocument(OdFlowContext context, String docType) throws Exception
    {
        return null;
    }
}
