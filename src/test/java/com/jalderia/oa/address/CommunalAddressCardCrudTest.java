package com.jalderia.oa.address;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The address book's card page: add cards to the department chosen on the left, list, search and delete them;
 * a card shows its photo (the default head without one); import cards into their groups from the page's import
 * template.
 */
public class CommunalAddressCardCrudTest
{
    @Test
    public void cardsAreAddedListedSearchedAndDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/communalcrud";

        String zhang = admin.post(url + "/save", "deptId", "1", "entity.name", "张卡片", "entity.enterpriseName",
                "武当公司", "entity.phone", "13800000001").trim();
        assertEquals(200, admin.getStatus());
        admin.post(url + "/save", "deptId", "1", "entity.name", "李卡片", "entity.enterpriseName", "峨眉公司");

        String list = admin.get(url);
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("张卡片") && list.contains("李卡片") && list.contains("13800000001"));

        String found = admin.get(url + "/showList?enterpriseName=" + URLEncoder.encode("武当", "UTF-8"));
        assertTrue(found, found.contains("张卡片"));
        assertFalse(found, found.contains("李卡片"));

        assertEquals("1", admin.post(url + "/deleteAll", "keys", zhang).trim());
        list = admin.get(url);
        assertFalse(list, list.contains("张卡片"));
        assertTrue(list, list.contains("李卡片"));
        assertNull(Tools.getBean(CommunalAddressCardDao.class).get(CommunalAddressCard.class, Integer.valueOf(zhang)));
    }

    @Test
    public void cardsImportFromTheTemplateIntoTheirGroupsAndShowTheirPhoto() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/oa/address/communalcrud";
        assertTrue(admin.get(url + "/impTemplate").startsWith("PK"));

        // the template the page offers, filled in as a user would
        byte[] filled;
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(
                "src/main/webapp/oa/address/template/communalImport.xlsx"));
             ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            Sheet sheet = workbook.getSheetAt(0);
            String[][] cards = {{"模板公司", "模板甲", "男", "13800000011", "a@t.cn", "客户", "模板组", "备注甲"},
                    {"模板公司", "模板乙", "女", "13800000012", "b@t.cn", "客户", "模板组", ""}};
            for (String[] card : cards)
            {
                Row row = sheet.createRow(sheet.getLastRowNum() + 1);
                for (int i = 0; i < card.length; i++)
                    row.createCell(i).setCellValue(card[i]);
            }
            workbook.write(out);
            filled = out.toByteArray();
        }
        assertEquals("2", admin.upload(url + "/imp", "file", Map.of("cards.xlsx", filled), "deptId", "1").trim());

        CommunalAddressCardDao dao = Tools.getBean(CommunalAddressCardDao.class);
        Integer groupId = dao.getGroupId("模板组", 1);
        String card = admin.upload(url + "/save", "entity.photo", Map.of("photo.gif", "GIF89a-card".getBytes("UTF-8")),
                "new$", "true", "deptId", "1", "entity.name", "照片卡").trim();
        assertEquals("GIF89a-card", admin.get("/oa/address/communal/photo/" + card));
        admin.upload(url + "/save", "entity.photo", Map.of(), "entity.cardId", card, "deptId", "1", "delHead", "true");
        assertTrue(admin.get("/oa/address/communal/photo/" + card).startsWith("GIF89a\u0001"));
        String group = admin.get("/oa/address/communalgroupcrud/showList?groupId=" + groupId);
        assertTrue(group, group.contains("模板甲") && group.contains("模板乙") && group.contains("13800000012"));
    }

    @Test
    public void aCardPostedAsAMultipartFormFromTheMenusPageIsListedUnderTheDepartment() throws Exception
    {
        Dept own = OrganData.dept("名片本局", 1, 2);
        AppServer.Client browser = OrganData.administrator("名片管理员", "", own.getDeptId());
        String url = "/oa/address/communalcrud";

        // communal_card.ptl posts multipart, to the save of the menu's page
        browser.upload(url + "/save?menuId$=od_exchange_notify", "entity.photo", Map.of(), "new$", "true",
                "deptId", own.getDeptId().toString(), "entity.name", "菜单卡片");
        assertEquals(200, browser.getStatus());
        String list = browser.get(url + "/showList?menuId$=od_exchange_notify&deptId=" + own.getDeptId());
        assertTrue(list, list.contains("菜单卡片"));
    }
}
