/*
 * Covers the send number pages. addSendNumber stores a send number whose pattern contains {year}
 * and {serial}, and number builds the same text for the current year and a given serial, so page
 * contents can be compared with expected numbers. The tests cover: a hand-registered number shown
 * in the list and reported by the duplicate check; an instance using serial 2 that leaves serial 1
 * on the empty page and shows in history and the used list; a send flow saving a number of send
 * number 1, which logs it; the used number log filtered by send number; and adding and deleting
 * send number types.
 */
package com.jalderia.ods.sendnumber;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.DateUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Send numbers: registering a used number (/ods/record/sendnumber), the numbers used by documents, the empty
 * numbers and the history of a send number, the used-number log, the shipped send number taken by a document and the
 * send number types.
 */
public class SendNumberTest
{
    private static SendNumber addSendNumber(String name) throws Exception
    {
        AppServer.url("/");
        SendNumber sendNumber = new SendNumber();
        sendNumber.setSendNumberName(name);
        // The pattern is the name followed by 〔{year}〕{serial}号, which is the same shape that
        // number produces.
        sendNumber.setSendNumber(name + "〔{year}〕{serial}号");
        sendNumber.setDeptId(1);
        Tools.getBean(SendNumberDao.class).add(sendNumber);
        return sendNumber;
    }

    private static String number(String name, int serial)
    {
        // For example, number("测发SN1", 3) gives 测发SN1〔current year〕3号.
        return name + "〔" + DateUtils.getYear() + "〕" + serial + "号";
    }

    @Test
    public void registeredAndUsedNumbersShowInTheNumberPages() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        SendNumber sendNumber = addSendNumber("测发SN1");
        String id = sendNumber.getSendNumberId().toString();

        admin.post("/ods/record/sendnumber/save", "entity.sendNumber", number("测发SN1", 3), "entity.sendNumberId", id,
                "entity.deptId", "1");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get("/ods/record/sendnumber/showList?deptId=1").contains(number("测发SN1", 3)));
        // Checking the number registered just above must answer "#" (quoted).
        assertEquals("\"#\"", admin.post("/ods/record/sendnumber/checkSendNumber", "entity.sendNumber",
                number("测发SN1", 3), "entity.deptId", "1").trim());

        // The instance has a fixed id and uses serial 2 of this send number for department 1.
        OdFlowInstanceQ instance = new OdFlowInstanceQ();
        instance.setInstanceId(990001L);
        instance.setTitle("用号公文SN1");
        instance.setSendNumber(number("测发SN1", 2));
        instance.setSendNumberId(sendNumber.getSendNumberId());
        instance.setDeptId(1);
        instance.setCreateUserId(1);
        instance.setStartTime(new Date());
        Tools.getBean(SendNumberDao.class).add(instance);

        String empty = admin.get("/ods/sendnumber/emptypage?deptId=1&sendNumberId=" + id);
        assertEquals(empty, 200, admin.getStatus());
        // Serial 2 is taken by the instance, so it must not appear as empty, while serial 1 below
        // it must.
        assertTrue(empty, empty.contains(number("测发SN1", 1)) && !empty.contains(number("测发SN1", 2)));
        String history = admin.get("/ods/sendnumber/historypage?deptId=1&sendNumberId=" + id + "&querySendNumberId=" + id);
        assertTrue(history, history.contains("用号公文SN1"));
        String used = admin.get("/ods/sendnumber/query/page/showList?deptId=1&sendNumberId=" + id);
        assertTrue(used, used.contains("用号公文SN1"));
    }

    @Test
    public void aSendDocumentTakesTheShippedSendNumber() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // start answers a quoted URL; the quotes are stripped, and the step id is the text after
        // "stepId=", which is 7 characters long, up to the end.
        String url = admin.post("/ods/macro/start/start", "businessTag", "fw", "deptId", "1").replace("\"", "");
        // The number is built for the shipped send number 1 with serial 9 and is saved into the
        // flow's form field main.文号.
        String number = number("本单位发", 9);
        admin.post("/ods/flow/send/save", "stepId", url.substring(url.indexOf("stepId=") + 7), "main.标题", "取号公文SN5",
                "main.文号", number);
        assertEquals(200, admin.getStatus());

        String log = admin.get("/ods/sendnumber/log/showList?deptId=1&sendNumberId=1");
        // Saving the form must log the number against send number 1 together with the document
        // title; the history page lists the document with its handling state.
        assertTrue(log, log.contains(number) && log.contains("取号公文SN5"));
        String history = admin.get("/ods/sendnumber/historypage?deptId=1&sendNumberId=1&querySendNumberId=1");
        assertTrue(history, history.contains("取号公文SN5") && history.contains("办理中"));
    }

    @Test
    public void usedNumberLogIsListedBySendNumber() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        SendNumber sendNumber = addSendNumber("测发SN2");
        SendNumberLog log = new SendNumberLog();
        log.setSendNumberId(sendNumber.getSendNumberId());
        log.setSendNumberString(number("测发SN2", 1));
        log.setTitle("已用号SN2");
        log.setDeptId(1);
        log.setUseTime(new Date());
        Tools.getBean(SendNumberDao.class).add(log);

        String list = admin.get("/ods/sendnumber/log/showList?deptId=1&sendNumberId=" + sendNumber.getSendNumberId());
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("已用号SN2"));
        // sendNumberId -9 matches no send number, so the entry logged above must not appear.
        assertFalse(list, admin.get("/ods/sendnumber/log/showList?deptId=1&sendNumberId=-9&title=SN3").contains("已用号SN2"));
    }

    @Test
    public void sendNumberTypesAreAddedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/SendNumberType";
        admin.post(url + "/save", "entity.sendNumberTypeName", "类别SN4", "entity.deptId", "1");
        assertEquals(200, admin.getStatus());
        assertTrue(admin.get(url + "/showList?deptId=1").contains("类别SN4"));

        // The new type is read back by its name to get the generated id that deleteAll needs.
        SendNumberType type = Tools.getBean(SendNumberDao.class).oqlQueryFirst(
                "select t from com.jalderia.ods.sendnumber.SendNumberType t where sendNumberTypeName=?",
                SendNumberType.class, "类别SN4");
        admin.post(url + "/deleteAll", "keys", type.getSendNumberTypeId().toString());
        assertEquals(200, admin.getStatus());
        assertFalse(admin.get(url + "/showList?deptId=1").contains("类别SN4"));
    }
}
