/*
 * Holds a sent document's id, document, send time, creator name and creating department, and
 * builds two display strings on request. getShortMainReceivers uses the document's own short
 * receiver text first, then falls back to exchange receive records. getSigns finds the send flow
 * instance by document id and asks the sign service for that instance's signs. Both read
 * statically injected providers, so injection must have run and the document fields must be set
 * before either is called.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ExchangeReceiveDao;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdSignService;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.Index;

public class OdDeptBakSendDto
{
    @Index
    private Long documentId;

    private OfficeDocument document;

    private Date sendTime;

    private String creatorName;

    private Dept createDept;

    @NotSerialized
    public String getShortMainReceivers()
    {
        // document must be set, or this call throws a NullPointerException; an empty or null
        // result triggers the fallback.
        String s = document.getShortMainReceivers();
        if (StringUtils.isEmpty(s))
        {
            ExchangeReceiveDao exchangeReceiveDao = exchangeDaoProvider.get();
            List<ReceiveBase> receiveBases = exchangeReceiveDao.getReceivesByDocumentId(getDocumentId());

            int i = 0;
            StringBuilder sb = new StringBuilder();
            for (ReceiveBase receiveBase : receiveBases)
            {
                // Only records of type receive are listed; other types and records with no
                // department or an empty department name are skipped and do not count toward the
                // limit.
                if (receiveBase.getType() == ReceiveType.receive)
                {
                    Dept dept = receiveBase.getDept();
                    if (dept != null)
                    {
                        String str = dept.getDeptName();

                        if (!StringUtils.isEmpty(str))
                        {
                            if (sb.length() > 0)
                            {
                                sb.append(",");
                            }
                            sb.append(dept.getDeptName());

                            i++;

                            // The list stops at four names, so six named receiving departments A
                            // to F give "A,B,C,D"; with no qualifying records the result is an
                            // empty string.
                            if (i == 4)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            s = sb.toString();
        }
        return s;
    }

    @NotSerialized
    public String getSigns()
            throws Exception
    {
        OdFlowDao dao = daoFlowProvider.get();
        // With no send flow instance for the document, an empty string is returned; failures from
        // the sign service propagate to the caller.
        SendFlowInstance sendFlowInstance = dao.getSendFlowInstanceByDocumentId(getDocumentId());
        if (sendFlowInstance != null)
        {
            OdSignService odSignService = signServiceProvider.get();
            return odSignService.getSigns(sendFlowInstance.getInstanceId());
        } else
            return "";
    }

    /**
     * These static providers are shared by every instance and are filled by injection rather than
     * by the setters.
     */
    @Inject
    private static Provider<ExchangeReceiveDao> exchangeDaoProvider;

    @Inject
    private static Provider<OdSignService> signServiceProvider;

    @Inject
    private static Provider<OdFlowDao> daoFlowProvider;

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

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    public Dept getCreateDept()
    {
        return createDept;
    }

    public void setCreateDept(Dept createDept)
    {
        this.createDept = createDept;
    }
}
