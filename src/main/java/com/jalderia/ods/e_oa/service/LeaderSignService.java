/*
 * Serves the leader sign page and two data queries on top of LeaderSignBaseService. toLeadSign
 * loads the form and its sign data, can swap the order of two attachments and re-sort the list,
 * and, when isEoaFace is nonzero, also loads the forms of the same step. getLeaderPageBean fills
 * defaults into the shared LeaderPageBean and hides the annotation record for quick-approval
 * business. queryAllSign returns one entry per distinct attachment plus the text sign id for the
 * form's step, and queryConfig returns the area and the display type.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.business.BusinessSort;
import com.jalderia.ods.e_oa.dao.QuerySignDao;
import com.jalderia.ods.e_oa.dto.AllSignBak;
import com.jalderia.ods.e_oa.dto.AnnexBean;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Null;
import net.cyan.nest.annotation.Inject;

/**
 * 领导批阅
 */
@Service
public class LeaderSignService extends LeaderSignBaseService {

    @Inject
    private LeaderPageBean leaderPageBean;


    @Inject
    private QuerySignDao querySignDao;

    @Inject
    private EoaService eoaService;


    /**
     * Holds the forms of the current step when set by toLeadSign, or all forms of an instance when
     * set by toResetApprovalPage.
     */
    private List<FormBak> faceFormBakList;

    /**
     * 是否查询所有的领导意见
     */
    private Integer isEoaFace;

    public List<FormBak> getFaceFormBakList() {
        return faceFormBakList;
    }

    public void setFaceFormBakList(List<FormBak> faceFormBakList) {
        this.faceFormBakList = faceFormBakList;
    }

    public Integer getIsEoaFace() {
        return isEoaFace;
    }

    public void setIsEoaFace(Integer isEoaFace) {
        this.isEoaFace = isEoaFace;
    }


    /**
     * Defaults replace only null values, so anything already set on the shared bean is kept, while
     * the display flag is recomputed on every call.
     */
    public LeaderPageBean getLeaderPageBean() {
        if (leaderPageBean == null)
            leaderPageBean = new LeaderPageBean();

        if (leaderPageBean.getNewLeaderPageName() == null)
            leaderPageBean.setNewLeaderPageName("呈批表");

        if (leaderPageBean.getIsDisplayMyLeaderPage() == null)
            leaderPageBean.setIsDisplayMyLeaderPage(1);

        if (leaderPageBean.getMyLeaderPageName() == null)
            leaderPageBean.setMyLeaderPageName("我的呈批表");

        if (leaderPageBean.getAttachmentName() == null)
            leaderPageBean.setAttachmentName("批注记录");

        //验证当前业务是否是快捷呈批，快捷呈批的话不显示批注记录
        try {
            OdFlowInstance odFlowInstance = templateDao.load(OdFlowInstance.class, instanceId);
            BusinessSort businessSort = odFlowInstance.getBusiness().getSort();
            // Only a sort named 快捷呈批 hides the record (0); a null sort or any other name shows it
            // (1).
            if (businessSort != null && "快捷呈批".equals(businessSort.getSortName()))
                leaderPageBean.setIsDisplayLeaderPage(0);
            else
                leaderPageBean.setIsDisplayLeaderPage(1);
        } catch (Exception e) {
            // If loading the instance or its business fails, the error is logged and the record
            // stays visible.
            Tools.log(e);
            leaderPageBean.setIsDisplayLeaderPage(1);
        }


        return leaderPageBean;
    }

    public void setLeaderPageBean(LeaderPageBean leaderPageBean) {
        this.leaderPageBean = leaderPageBean;
    }


    /**
     * 领导批阅
     */
    @Service(url = "/ods/e_oa/leaderSign")
    public String toLeadSign(Integer type, Integer preBakId, Integer nextBakId) throws Exception {

        // This must run first, because sortAnnexBakList reads the annexBakList it fills.
        FormBak formBak = loadLeaderSignData();

        sortAnnexBakList(type, preBakId, nextBakId);

        // A null or 0 isEoaFace skips loading the step's other forms.
        if (getIsEoaFace() != null && getIsEoaFace() != 0) {
            setFaceFormBak(formBak);
        }

        return "/ods/e_oa/leaderSign.ptl";
    }

    /**
     * 设置每个表单对应的人员
     *
     * @param formBak 表单对象
     */
    public void setFaceFormBak(FormBak formBak) {
        // The empty list is replaced at once by the query result.
        this.faceFormBakList = new LinkedList<>();

        this.faceFormBakList = templateDao.getFaceFormBak(instanceId, formBak.getStepId(), true);

    }


    /**
     * 对附件集合进行排序
     *
     * @param type      类型
     * @param preBakId  上一个
     * @param nextBakId 下一个
     * @throws Exception e
     */
    public void sortAnnexBakList(Integer type, Integer preBakId, Integer nextBakId) throws Exception {
        // Only type 1 with both ids present does anything; otherwise the list keeps the order it
        // came in.
        if (type != null && type == 1 && preBakId != null && nextBakId != null) {
            // Both rows are loaded before either one is changed, so each original orderId is read
            // intact.
            AnnexBak preAnnexBak = templateDao.load(AnnexBak.class, preBakId);
            AnnexBak nextAnnexBak = templateDao.load(AnnexBak.class, nextBakId);
            // The two orderIds are swapped and saved one at a time. For example, if pre has
            // orderId 2 and next has 5, next gets 2 and pre gets 5. A row that is not in
            // annexBakList is not changed.
            for (AnnexBak annexBak : annexBakList) {
                if (annexBak.getBakId().equals(nextBakId)) {
                    annexBak.setOrderId(preAnnexBak.getOrderId());
                    templateDao.save(annexBak);
                } else if (annexBak.getBakId().equals(preBakId)) {
                    annexBak.setOrderId(nextAnnexBak.getOrderId());
                    templateDao.save(annexBak);
                }
            }
            //集合排序
            Collections.sort(annexBakList, new Comparator<AnnexBak>() {
                @Override
                public int compare(AnnexBak o1, AnnexBak o2) {
                    // Sorts ascending by orderId, reducing the difference to -1, 0 or 1.
                    int i = o1.getOrderId() - o2.getOrderId();
                    if (i > 0)
                        return 1;
                    else if (i < 0)
                        return -1;
                    return 0;
                }
            });

        }
    }

    @Service(url = "/ods/e_oa/toResetApprovalPage/{$0}")
    public String toResetApprovalPage(Long instanceId) {
        // Uses the instanceId from the path, not the bound field, and loads every form of that
        // instance.
        this.faceFormBakList = templateDao.getAllFormBakByInstanceId(instanceId);
        return "/ods/e_oa/yf/addLeader.ptl";
    }

    @Service(url = "/ods/e_oa/query/all/sign")
    public AllSignBak queryAllSign() throws Exception {
        AllSignBak result = new AllSignBak();
        FormBak formBak;
        String contextName;
        Long stepId;

        // Resolves the form the same way as loadLeaderSignData, but without reading the config or
        // adopting the form's context into the field.
        if (Null.isNull(this.getFormId())) {
            formBak = eoaService.getLastSourceFormBak(this.instanceId, getContextName(), null);
            setFormId(formBak.getFormId());
        } else {
            formBak = templateDao.load(FormBak.class, this.getFormId());
        }
        contextName = formBak.getContextName();
        stepId = formBak.getStepId();
        //查询附件签字记录
        List<AnnexBak> annexBakList = querySignDao.getAnnexBakByStepId(this.instanceId, stepId, contextName);
        if (CollectionUtils.isNotEmpty(annexBakList)) {
            //去除重复的附件
            Set<String> tagSet = new HashSet<>();
            for (AnnexBak annexBak : annexBakList) {
                // The attachment id and number, joined as text, form the key, and only the first
                // backup with each key is added. The query's order therefore decides which bakId
                // is returned.
                String key = annexBak.getAttachmentId().toString() + annexBak.getAttachmentNo().toString();
                if (!tagSet.contains(key)) {
                    tagSet.add(key);

                    AnnexBean annexBean = new AnnexBean();
                    annexBean.setAnnexName(annexBak.getAttachmentName());
                    annexBean.setAnnexId(annexBak.getBakId());

                    result.addAnnex(annexBean);
                }
            }
        }
        DocumentTextSign textSign = querySignDao.getDocumentTextSignByStepId(this.instanceId, stepId, contextName);
        // textId stays unset when the step has no text sign.
        if (textSign != null) {
            result.setTextId(textSign.getSignId());
        }

        return result;
    }

    /**
     * 查询基本配置
     *
     * @return 基本配置
     */
    @Service(url = "/ods/e_oa/query/config")
    public Map queryConfig() {
        // Refreshes typeTag and area from the configuration before they are read.
        setEoaConfig();
        Map map = new HashMap();

        map.put("area", this.getArea());
        map.put("typeTag", this.getTypeTag());

        return map;
    }
}
