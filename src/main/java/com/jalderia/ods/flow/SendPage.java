/*
 * Finds the URL of the flow page for a send record and adapts it for read-only viewing. getFlowUrl
 * tries three sources in order and keeps the first URL it gets: the step stored on the send, then
 * the last step of the send flow instance for its document, then the first step of a flow started
 * from a same-department transfer receive. It then appends query flags, and open redirects the
 * browser to the result.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.exchange.Send;

import java.util.List;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 发文稿纸页面的action底稿
 */
@Service
public class SendPage
{
    @Inject
    private OdFlowService service;

    private Long sendId;

    /**
     * When true, saveOnly=true is appended to the URL.
     */
    private boolean saveOnly;

    public Long getSendId()
    {
        return sendId;
    }

    public void setSendId(Long sendId)
    {
        this.sendId = sendId;
    }

    public boolean isSaveOnly()
    {
        return saveOnly;
    }

    public void setSaveOnly(boolean saveOnly)
    {
        this.saveOnly = saveOnly;
    }

    /**
     * 打开稿纸页面
     *
     * @return 稿纸页面的url
     * @throws Exception 发生异常
     */
    @Redirect
    @Service(url = "/ods/flow/send/{sendId}/open")
    public String open() throws Exception
    {
        return getFlowUrl();
    }

    /**
     * 打开稿纸页面
     *
     * @return 稿纸页面的url
     * @throws Exception 发生异常
     */
    @ObjectResult
    @Service
    public String getFlowUrl() throws Exception
    {
        OdFlowDao dao = service.getDao();

        // A missing send leaves url null, so the method returns null.
        Send send = dao.getSend(sendId);

        String url = null;

        if (send != null)
        {
            Long stepId = send.getStepId();
            if (stepId != null)
                url = service.getStepUrl(send.getStepId());

            // Also reached when getStepUrl returns null for a stored step id.
            if (url == null)
            {
                SendFlowInstance instance = dao.getSendFlowInstanceByDocumentId(send.getDocumentId());

                if (instance == null)
                {
                    // Scans the document's receives and stops at the first one that yields a URL.
                    List<ReceiveBase> receives = dao.getReceivesByDocumentId(send.getDocumentId());
                    for (ReceiveBase receive : receives)
                    {
                        if (receive.getType() == ReceiveType.receive)
                        {
                            //判断是否是发起的转办
                            Receive receive1 = dao.getReceive(receive.getReceiveId());

                            // Holds the source receive id; when it is null, this receive is
                            // skipped.
                            Long documentId = receive1.getSourceReceiveId();
                            if (documentId != null)
                            {
                                ReceiveBase instance1 = dao.getReceiveBase(documentId);
                                // Only a source receive in the same department as the send counts.
                                if (instance1 != null && instance1.getDeptId().equals(send.getDeptId()))
                                {
                                    OdFlowInstance flowInstance = dao.getOdFlowInstanceByReceiveId(documentId);
                                    if (flowInstance != null)
                                    {
                                        url = OdFlowService.getFirstStepUrl(flowInstance);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else
                {
                    OdFlowInstance flowInstance = dao.getOdFlowInstance(instance.getInstanceId());
                    if (flowInstance != null)
                    {
                        url = OdFlowService.getLastStepUrl(flowInstance);
                    }
                }
            }
        }

        if (url != null)
        {
            // Picks the separator so the flag joins any existing query: "/step" becomes
            // "/step?showType=bureau", and "/step?id=5" becomes "/step?id=5&showType=bureau".
            if (url.indexOf('?') < 0)
                url += "?";
            else
                url += "&";

            url += "showType=bureau";

            //设置成只读模式
            if (!url.contains("readOnly=true"))
            {
                url += "&readOnly=true";
            }

            if (saveOnly)
                url += "&saveOnly=true";

            return url;
        }

        // Reached when no stored step, send flow instance or matching receive gave a URL.
        return null;
    }
}
