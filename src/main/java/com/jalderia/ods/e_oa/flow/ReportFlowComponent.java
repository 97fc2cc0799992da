/*
 * Flow hook that runs only when a send targets the 市领导审核 node. It saves or updates the GovReport
 * for the flow instance from the form's title, attachment and category fields and stamps the
 * current user's bureau. Then it links every chosen receiver to that report by adding a
 * GovReportReceiver for each one not yet linked.
 */
package com.jalderia.ods.e_oa.flow;

import com.jalderia.ods.e_oa.dao.ReportDao;
import com.jalderia.ods.e_oa.entity.GovReport;
import com.jalderia.ods.e_oa.entity.GovReportReceiver;
import com.jalderia.ods.flow.AbstractOdFlowComponent;
import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormData;
import net.cyan.valmiki.form.components.FileListData;

/**
 * 专门给简报公文没有结束时还能进行交流的，发送到市领导审核环节前保存简报公文及其接收人
 */
public class ReportFlowComponent extends AbstractOdFlowComponent{


    @Inject
    private ReportDao dao;
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Override
    public void extractData(OdFlowContext context) throws Exception {
        super.extractData(context);
    }

    @Override
    public void beforeSend(OdFlowContext context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception {
        Tools.log(receiverMap + "===========");
        // Sends whose receiver map lacks the 市领导审核 key do nothing here.
        if (receiverMap.containsKey("市领导审核")) {
            //实例id
            GovReport report = dao.getReportByInstanceId(context.getInstanceId());
            // On the first send for this instance, a new report takes its creation time and
            // creator from the flow instance. Later sends reuse the stored row.
            if(report == null){
                report = new GovReport();
                report.setInstanceId(context.getInstanceId());
                report.setCreateTime(context.getOdFlowInstance().getStartTime());
                report.setUserId(context.getOdFlowInstance().getCreator());
            }
            FormData formData = context.getFormContext().getFormData();
            report.setName(formData.getString("文件标题"));

            ComponentData basicAttachmentData = formData.getData("附件");
            if (basicAttachmentData instanceof FileListData) {
                String fileListId = ((FileListData) basicAttachmentData).getFileListId();
                // The attachment id is set only once. A report that already has one keeps it, even
                // if the form now names another file list.
                if (fileListId != null && !"".equals(fileListId) && report.getAttachmentId() == null) {
                    report.setAttachmentId(Long.valueOf(fileListId));
                }
            }
            String data = formData.getString("分类");
            if(data != null && !data.equals("")) {
                // The 分类 text is looked up by name to get the report type id. Null or empty text
                // leaves the current type untouched.
                Integer reportId = dao.getTypeByName(data);
                report.setReportId(reportId);
            }
            report.setDeptId(userOnlineInfo.getBureauId());
            dao.save(report);
            List<Integer> userIds = new ArrayList<>();
            // Collects receivers from every key of the map, not only the 市领导审核 one. Each receiver
            // string must parse as an integer, or Integer.valueOf throws.
            for (Map.Entry<String, List<List<NodeReceiver>>> entry : receiverMap.entrySet()) {
                List<List<NodeReceiver>> receiversList = entry.getValue();
                for (List<NodeReceiver> receivers : receiversList) {
                    for (NodeReceiver receiver : receivers) {
                        userIds.add(Integer.valueOf(receiver.getReceiver()));
                    }
                }
            }
            for (Integer userId : userIds) {
                // Runs after dao.save(report) because each receiver is keyed by the report's
                // govId. An existing user and report pair is skipped, so a repeated send adds no
                // second row for it.
                GovReportReceiver reportReceiver = dao.getReceiver(userId,report.getGovId());
                if(reportReceiver == null) {
                    reportReceiver = new GovReportReceiver();
                    reportReceiver.setGovId(report.getGovId());
                    reportReceiver.setUserId(userId);
                    dao.save(reportReceiver);
                }
            }
        }
    }
}
