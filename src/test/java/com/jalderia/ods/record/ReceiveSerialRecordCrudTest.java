/*
 * Registers a receive serial by hand for a new receive type whose format embeds {serial}. It then
 * checks, in order: that the add form offers the type, that the list shows the record, that the
 * type's next serial has moved past the registered one, that registering the same serial again is
 * reported, and that the serial log shows it.
 */
package com.jalderia.ods.record;

import com.jalderia.AppServer;
import com.jalderia.ods.receivetype.ReceiveType;
import com.jalderia.ods.receivetype.ReceiveTypeDao;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Registering a receive serial by hand: the record is listed, the receive type's serial moves past it, the serial
 * log (/ods/receivetype/seriallog) shows it and a second use of the serial is reported.
 */
public class ReceiveSerialRecordCrudTest
{
    @Test
    public void registeredSerialMovesTheTypesSerialAndIsLogged() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        ReceiveType type = new ReceiveType();
        type.setReceiveTypeName("收文类RS1");
        type.setDeptId(1);
        type.setSerialName("rs1serial");
        // With the format "收RS1-{serial}", the posted serial "收RS1-7" uses serial number 7 of this
        // type.
        type.setSerialFormat("收RS1-{serial}");
        type.setType(0);
        Tools.getBean(ReceiveTypeDao.class).add(type);
        String typeId = type.getReceiveTypeId().toString();
        String form = admin.get("/ods/record/receiveserial/add?deptId=1");
        assertTrue(form, form.contains("name=\"receiveTypeTree\" value=\"" + typeId + "\"> 收文类RS1"));

        admin.post("/ods/record/receiveserial/save", "entity.serial", "收RS1-7", "entity.receiveTypeId", typeId,
                "entity.deptId", "1", "entity.remark", "手工登记RS1");
        assertEquals(200, admin.getStatus());
        // The serial filter "RS1" matches part of the stored serial.
        String list = admin.get("/ods/record/receiveserial/showList?deptId=1&serial=RS1");
        assertTrue(list, list.contains("收RS1-7") && list.contains("手工登记RS1"));

        // nextSerial is looked up by the type's serial name and must answer 8, one past the
        // hand-registered 7.
        assertEquals("8", admin.post("/ods/record/receiveserial/nextSerial", "deptId", "1", "serialName", "rs1serial").trim());
        // checkSerial answers "#" (quoted) for a serial that is already registered in the
        // department.
        assertEquals("\"#\"", admin.post("/ods/record/receiveserial/checkSerial", "entity.serial", "收RS1-7",
                "entity.deptId", "1").trim());

        String log = admin.get("/ods/receivetype/seriallog/showList?deptId=1&receiveTypeId=" + typeId);
        assertEquals(200, admin.getStatus());
        assertTrue(log, log.contains("收RS1-7"));
    }
}
