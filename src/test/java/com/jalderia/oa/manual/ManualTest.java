/*
 * Creates menus straight through ManualDao and writes manuals for them through the manual page as
 * the administrator. It then checks publishing, binding to department 1, the binding page with its
 * inheritable flag, and the image lookup for a menu. Each test uses its own menu id and manual
 * title, because addManual finds the saved manual by that title to get its key.
 */
package com.jalderia.oa.manual;

import com.jalderia.AppServer;
import com.jalderia.oa.manual.dao.ManualDao;
import com.jalderia.oa.manual.entity.ManualDept;
import com.jalderia.oa.manual.entity.ManualInfo;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.menu.Menu;

import java.util.Date;
import java.util.List;

import net.cyan.commons.util.InputFile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Manuals (the pages that tell how a menu is used): written under a menu chosen in the menu tree, published,
 * bound to departments, and shown with their image to the users of a bound department on that menu.
 */
public class ManualTest
{
    /**
     * Adds a menu under the parent oa directly through the DAO, so the manual page has a menu to
     * write under, and returns the given id.
     */
    private static String menu(String id, String title) throws Exception
    {
        ManualDao dao = Tools.getBean(ManualDao.class);
        Menu menu = new Menu();
        menu.setMenuId(id);
        menu.setParentMenuId("oa");
        menu.setMenuTitle(title);
        dao.add(menu);
        return id;
    }

    /**
     * Saves a manual under the menu through the page, whose response is not used, and then finds
     * it by title; exactly one match is required, so the title must be unique.
     */
    private static String addManual(AppServer.Client admin, String menuId, String title) throws Exception
    {
        admin.post("/manual/info/crud/save", "menuId", menuId, "entity.title", title);
        assertEquals(200, admin.getStatus());
        List<ManualInfo> infos = Tools.getBean(ManualDao.class)
                .oqlQuery("select i from ManualInfo i where i.title=:1", title);
        assertEquals(1, infos.size());
        return infos.get(0).getInfoId().toString();
    }

    @Test
    public void menuTreeOpensAtTheOfficeMenusOfANewInstallation() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/manual/info/crud");
        assertEquals(page, 200, admin.getStatus());
        // On a fresh installation the tree page must show the 办公 menu.
        assertTrue(page, page.contains("办公"));
    }

    @Test
    public void manualsAreWrittenUnderAMenuPublishedAndBound() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String menuId = menu("oatoamanual1", "公文手册菜单");
        String key = addManual(admin, menuId, "公文操作手册");

        String list = admin.get("/manual/info/crud?menuId=" + menuId);
        // A new manual lists as 未发布 until doPublish turns it to 已发布.
        assertTrue(list, list.contains("公文手册菜单") && list.contains("公文操作手册") && list.contains("未发布"));
        // Each of these manual actions answers with the text true.
        assertEquals("true", admin.post("/manual/info/crud/doPublish", "infoId", key));
        assertTrue(admin.get("/manual/info/crud?menuId=" + menuId).contains("已发布"));
        assertEquals("true", admin.post("/manual/info/crud/bindManualDept", "deptId", "1", "infoId", key));
        // cancelPublish returns the manual to 未发布 even after it has been bound.
        assertEquals("true", admin.post("/manual/info/crud/cancelPublish", "infoId", key));
        assertTrue(admin.get("/manual/info/crud?menuId=" + menuId).contains("未发布"));
    }

    @Test
    public void departmentBindingsAreListedAndInherited() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String menuId = menu("oatoamanual2", "邮件手册菜单");
        String key = addManual(admin, menuId, "邮件操作手册");
        admin.post("/manual/info/crud/bindManualDept", "deptId", "1", "infoId", key);

        String list = admin.get("/manual/dept/crud");
        assertTrue(list, list.contains("邮件手册菜单") && list.contains("邮件操作手册"));
        ManualDao dao = Tools.getBean(ManualDao.class);
        ManualDept bind = dao.getManualDept(Integer.valueOf(key), 1);
        // The binding is looked up by manual key and department to get its id for the toggle, and
        // it is read again afterwards because the page changed it in the store.
        admin.post("/manual/dept/crud/changeInheritable", "bindId", bind.getBindId().toString(), "inheritable",
                "true");
        bind = dao.getManualDept(Integer.valueOf(key), 1);
        assertTrue(bind.isInheritable());
        assertEquals(menuId, bind.getMenuId());
    }

    @Test
    public void publishedManualImageIsFoundForTheUsersMenu() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String menuId = menu("oatoamanual3", "日程手册菜单");
        String key = addManual(admin, menuId, "日程操作手册");
        // With no image attached, the lookup answers a JSON empty string.
        assertEquals("\"\"", admin.get("/manual/check/image?menuId=" + menuId));

        AttachmentDao attachments = Tools.getBean(AttachmentDao.class);
        Attachment image = new Attachment();
        // The attachment id comes from the DAO and the number is the manual image slot; together
        // the pair is the image's key.
        image.setAttachmentId(attachments.getAttachmentId());
        image.setAttachmentNo(ManualInfo.MANUAL_IMAGE);
        image.setAttachmentName("manual.png");
        image.setFileName("manual.png");
        image.setInputable(new InputFile(new byte[]{1, 2, 3}, "manual.png").getInputable());
        image.setFileSize(3L);
        image.setUploadTime(new Date());
        attachments.save(image);
        ManualInfo info = attachments.get(ManualInfo.class, Integer.valueOf(key));
        info.setAttachmentId(image.getAttachmentId());
        // Linking the manual to the attachment id, and then publishing and binding it, lets the
        // lookup find the image.
        attachments.update(info);
        admin.post("/manual/info/crud/doPublish", "infoId", key);
        admin.post("/manual/info/crud/bindManualDept", "deptId", "1", "infoId", key);

        String url = admin.get("/manual/check/image?menuId=" + menuId);
        // The answer is an attachment address built from the image's encoded id.
        assertTrue(url, url.contains("/attachment/" + image.getEncodedId() + "/1"));
    }
}
