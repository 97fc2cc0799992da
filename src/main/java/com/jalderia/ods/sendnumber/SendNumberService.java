/*
 * Records the use of send numbers and sets serial counters directly. useSerialValue marks the
 * serials inside a rendered number as used for a department and logs that use against a flow
 * instance. setSerialValue writes a serial value with a remark that names the document.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.SendFlowInstance;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.wordnumber.WordNumber;
import com.jalderia.platform.wordnumber.WordNumberDao;

import java.util.Date;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 发文字号流水号的使用与跳号
 *
 */

public class SendNumberService {
    @Inject
    private SendNumberDao dao;

    @Inject
    private WordNumberDao wordNumberDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public SendNumberDao getDao() {
        return dao;
    }

    public WordNumberDao getWordNumberDao() {
        return wordNumberDao;
    }

    public void useSerialValue(Integer deptId, Integer sendNumberId, String result, Long instanceId) throws Exception {
        SendNumber sendNumber = dao.getSendNumber(sendNumberId);
        // The definition is given the department and type "od" so that useSerials applies the
        // rendered result to that department's counters.
        WordNumber wordNumber = new WordNumber(sendNumber.getSendNumber());
        wordNumber.setDeptId(deptId);
        wordNumber.setType("od");
        wordNumber.useSerials(result);

        // Logging happens only when an instance is given. There is one log per instance,
        // definition and result, so repeated calls add no duplicates.
        if (instanceId != null) {
            SendNumberLog sendNumberLog = dao.getSendNumberLog(instanceId, sendNumberId, result);

            if (sendNumberLog == null) {
                // A new entry records the current user and time, and takes its title from the
                // instance's document when one exists.
                sendNumberLog = new SendNumberLog();
                sendNumberLog.setSendNumberString(result);
                sendNumberLog.setInstanceId(instanceId);
                sendNumberLog.setDeptId(deptId);
                sendNumberLog.setSendNumberId(sendNumberId);

                sendNumberLog.setUseTime(new Date());
                sendNumberLog.setUserId(userOnlineInfo.getUserId());
                sendNumberLog.setUserName(userOnlineInfo.getUserName());

                SendFlowInstance flowInstance = dao.getSendFlowInstance(instanceId);
                if (flowInstance != null && flowInstance.getDocument() != null) {
                    sendNumberLog.setTitle(flowInstance.getDocument().getTitle());
                }

                dao.add(sendNumberLog);
            } else {
                // An existing entry only has its title refreshed, and it is saved only when a
                // document exists.
                SendFlowInstance flowInstance = dao.getSendFlowInstance(instanceId);
                if (flowInstance != null && flowInstance.getDocument() != null) {
                    sendNumberLog.setTitle(flowInstance.getDocument().getTitle());
                    dao.update(sendNumberLog);
                }
            }
        }
    }

    public void setSerialValue(Integer deptId, String name, Integer value, Long instanceId) throws Exception {
        // The remark is "发文跳号", followed by the document title in 《》 when the instance has a
        // titled document.
        String remark = "发文跳号";
        if (instanceId != null) {
            SendFlowInstance instance = dao.getSendFlowInstance(instanceId);
            if (instance != null) {
                OfficeDocument document = instance.getDocument();
                if (document != null) {
                    String title = document.getTitle();
                    if (!StringUtils.isEmpty(title)) {
                        remark += "《" + title + "》";
                    }
                }
            }
        }


        // The counter written always belongs to the current calendar year.
        wordNumberDao.setSerialValue("od", deptId, DateUtils.getYear(), name, value, userOnlineInfo.getUserId(), remark);
    }
}
