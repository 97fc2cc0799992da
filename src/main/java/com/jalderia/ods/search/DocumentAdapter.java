/*
 * Gives sent exchange records (Send) and flow instances (OdFlowInstanceQ) one read-only view, so
 * search results from both sources can be handled alike. Each static from method returns an
 * anonymous class that delegates every getter to the wrapped object when the getter is called. In
 * both adapters getSourceDept and getSource return the same value.
 */
package com.jalderia.ods.search;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstanceQ;

import java.util.Date;

public interface DocumentAdapter
{
    Long getDocumentId();

    Date getTime();

    String getTitle();

    String getSourceDept();

    String getSource();

    Long getInstanceId();

    OfficeDocument getDocument();

    static DocumentAdapter from(Send send)
    {
        return new DocumentAdapter()
        {
            @Override
            public Long getDocumentId()
            {
                return send.getDocumentId();
            }

            @Override
            public Date getTime()
            {
                // For a Send the time is its send time.
                return send.getSendTime();
            }

            @Override
            public String getTitle()
            {
                return send.getTitle();
            }

            @Override
            public String getSourceDept()
            {
                // Taken from the sending department's name, so the Send must have its dept loaded.
                return send.getDept().getDeptName();
            }

            @Override
            public String getSource()
            {
                return send.getDept().getDeptName();
            }

            @Override
            public Long getInstanceId()
            {
                return send.getInstanceId();
            }

            @Override
            public OfficeDocument getDocument()
            {
                return send.getDocument();
            }

            @Override
            public String toString()
            {
                // Tags origin and document id, e.g. a Send for document 42 prints
                // "SendAdapter-42".
                return "SendAdapter-" + send.getDocumentId();
            }
        };
    }

    static DocumentAdapter from(OdFlowInstanceQ flow)
    {
        return new DocumentAdapter()
        {
            @Override
            public Long getDocumentId()
            {
                return flow.getDocumentId();
            }

            @Override
            public Date getTime()
            {
                // For a flow the time is the instance start time, so results from both sources can
                // be sorted on one field.
                return flow.getStartTime();
            }

            @Override
            public String getTitle()
            {
                return flow.getTitle();
            }

            @Override
            public String getSourceDept()
            {
                // Read from the linked document's sourceDept rather than a department entity.
                return flow.getDocument().getSourceDept();
            }

            @Override
            public String getSource()
            {
                return flow.getDocument().getSourceDept();
            }

            @Override
            public Long getInstanceId()
            {
                return flow.getInstanceId();
            }

            @Override
            public OfficeDocument getDocument()
            {
                return flow.getDocument();
            }

            @Override
            public String toString()
            {
                // Same format as the Send adapter with a different prefix, e.g. "FlowAdapter-42".
                return "FlowAdapter-" + flow.getDocumentId();
            }
        };
    }
}
