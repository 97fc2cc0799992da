/*
 * Fetches a leader's attachment backups and signed text for a flow instance, choosing the query by
 * the area value set on the service. When area is "yf", the step and user of the given FormBak are
 * ignored and null is passed for both. Any other area, null included, filters by that step and
 * user. Attachments are appended to the caller's list rather than returned.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;

import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 *
 * @description: 是否为云浮专有模块
 */
public class AreaLeaderService {

    @Inject
    private EOADao eoaDao;

    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * 设置云浮的附件
     * @param annexBakList 附件列表
     * @param formBak 要显示的领导详情对象
     * @param instanceId 流程实例Id
     * @param contextName 上下文名称 ： 默认值  /  领导
     */
    public void setAnnexBakList(List<AnnexBak> annexBakList, FormBak formBak, Long instanceId, String contextName) {
        // 云浮专有 其他区域不能查看到领导的附件
        if("yf".equals(area)){
            // In this branch formBak is never read, so it may be null for this area.
            annexBakList.addAll(eoaDao.getAnnexBakList(instanceId,null,null,contextName));
        }else{
            annexBakList.addAll(eoaDao.getAnnexBakList(instanceId,formBak.getStepId(),formBak.getUserId(), contextName));
        }

    }

    /**
     * 设置云浮的正文
     * @param formBak 要显示的领导详情对象
     * @param instanceId 流程实例Id
     * @param contextName 上下文名称 ： 默认值  /  领导
     */
    public DocumentTextSign setDocumentTextList(FormBak formBak, Long instanceId, String contextName) {
        // A FormBak without a step id yields null in every area, before the area is checked.
        if (formBak.getStepId() != null) {
            DocumentTextSign documentTextSign;
            // 云浮专有 其他区域不能查看到领导正文
            if("yf".equals(area)){
                documentTextSign = eoaDao.getDocumentTextSignByInstanceIdAndUserId(
                        instanceId, null, null, contextName);
            }else{
                documentTextSign = eoaDao.getDocumentTextSignByInstanceIdAndUserId(
                        instanceId, formBak.getStepId(), formBak.getUserId(), contextName);
            }
            return documentTextSign;
        }
        return null;
    }
}
