/*
 * Exercises the register CRUD controller over HTTP as the admin user. The register helper posts a
 * new register and reads the stored entity back by its title. The test checks three things: that
 * consecutive registers get consecutive numbers, that the edit dialog shows a register, and that a
 * deleted register's number is given to the next one. Because the helper expects exactly one row
 * per title, every title used here must be unique in the test database.
 */
package com.jalderia.ods.query;

import java.util.List;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.DateUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The document register: registering numbers documents by year, type and serial, a deleted register's number is
 * given to the next one, and the list shows them.
 */
public class RegisterCrudTest
{
    /**
     * Posts a register of type 2 with state 1 and returns the single row found by its exact title;
     * a title already present from an earlier run makes the size check fail.
     */
    private static Register register(AppServer.Client admin, String title) throws Exception
    {
        String url = "/ods/query/RegisterCrud";
        admin.post(url + "/register", "entity.title", title, "entity.type", "2", "state", "1");
        assertEquals(200, admin.getStatus());
        List<Register> found = Tools.getBean(RegisterDao.class).oqlQuery(
                "select r from com.jalderia.ods.query.Register r where title=?", Register.class, title);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void registersAreNumberedAndDeletedNumbersReused() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Type 2 is the value the helper posts, so every number must start with the current year
        // followed by "2" and be 11 characters long.
        String prefix = DateUtils.getYear() + "2";
        Register first = register(admin, "登记RC1");
        assertTrue(first.getNumber(), first.getNumber().startsWith(prefix) && first.getNumber().length() == 11);
        Register second = register(admin, "登记RC2");
        // The numbers are parsed as long, so the second register must be exactly one serial past
        // the first.
        assertEquals(Long.parseLong(first.getNumber()) + 1, Long.parseLong(second.getNumber()));
        String dialog = admin.get("/ods/query/RegisterCrud/toRegisterModal?readOnly=false&key=" + second.getRegisterId());
        assertTrue(dialog, dialog.contains("value=\"登记RC2\"") && dialog.contains(second.getNumber()));

        admin.post("/ods/query/RegisterCrud/deleteAll", "keys", first.getRegisterId().toString());
        assertEquals(200, admin.getStatus());
        // Deleting the first register frees its number, and the third registration takes that
        // number instead of continuing after the second.
        assertEquals(first.getNumber(), register(admin, "登记RC3").getNumber());

        String list = admin.get("/ods/query/RegisterCrud/showList?title=" + java.net.URLEncoder.encode("登记RC", "UTF-8"));
        // The title filter matches on part of the title: "登记RC" matches both remaining registers,
        // and the deleted one must be absent.
        assertTrue(list, list.contains("登记RC2") && list.contains("登记RC3") && !list.contains("登记RC1"));
    }
}
