/*
 * Contract for flow pages that can send their document. It exposes the send state, the document
 * and its id, the form, the drafter and the exchange service, plus the send action itself.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ExchangeSendService;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.organ.User;

/**
 * 可以发文的流程页面
 */
public interface SendableFlowPage
{
    /**
     * 是否已经发文
     */
    boolean isSended() throws Exception;

    OfficeDocument getSendDocument() throws Exception;

    Long getSendDocumentId() throws Exception;

    /**
     * 发文使用的表单
     */
    SystemFormContext getSendFormContext() throws Exception;

    /**
     * 拟稿人
     */
    User getSendCreateUser() throws Exception;

    ExchangeSendService getExchangeSendService() throws Exception;

    /**
     * 把公文发送给它的接收单位，message为通知接收单位的消息
     */
    void sendDocument(String message) throws Exception;
}
