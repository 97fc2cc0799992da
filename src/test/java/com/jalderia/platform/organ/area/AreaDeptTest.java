/*
 * Checks the area department tree page and AreaDeptInitTreeJob through nested-set bounds: a
 * department lies inside another when its left value is greater and its right value smaller.
 * Departments are made on the page or through OrganData and found again by name with byName. They
 * are then compared by leftValue and rightValue, or by what the page and its export show. The
 * tests signed in through the login form or OrganData.administrator also check that an
 * administrator sees only their own subtree.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.OrganData;
import com.jalderia.platform.organ.UserDept;

import java.io.ByteArrayInputStream;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bureau's department tree page (for the admin signed in to a bureau) and the nightly job that renumbers the tree.
 */
public class AreaDeptTest
{
    /**
     * Returns the first department with exactly this name, or null when none; each test's names
     * are unique, so the first is the one just made.
     */
    private static Dept byName(String name) throws Exception
    {
        List<Dept> depts = Tools.getBean(OrganDao.class)
                .oqlQuery("select d from Dept d where d.deptName=:1", Dept.class, name);
        return depts.isEmpty() ? null : depts.get(0);
    }

    @Test
    public void deptsAddedOnThePageAreNumberedIntoTheTreeByTheJob() throws Exception
    {
        Dept bureau = OrganData.dept("区域局", 1, 1);
        // The admin user, id 1, is made a member of the bureau before the login below names the
        // bureau as its department.
        UserDept member = new UserDept();
        member.setUserId(1);
        member.setDeptId(bureau.getDeptId());
        member.setOrderId(2);
        Tools.getBean(OrganDao.class).add(member);
        AppServer.Client admin = new AppServer.Client();
        // Logs in through the form with the bureau as the chosen department instead of using
        // AppServer.admin().
        admin.post("/login", "loginName", "admin", "password", "admin123", "deptId", bureau.getDeptId().toString());
        assertEquals(200, admin.getStatus());

        admin.post("/area/deptCrud/save", "entity.deptName", "区域科一", "entity.parentDeptId",
                bureau.getDeptId().toString());
        assertEquals(200, admin.getStatus());
        // The saved department is looked up by name, and its id becomes the parent of the next
        // save.
        Dept parent = byName("区域科一");
        admin.post("/area/deptCrud/save", "entity.deptName", "区域科一分组",
                "entity.parentDeptId", parent.getDeptId().toString());
        assertEquals(200, admin.getStatus());
        String tree = admin.get("/area/deptCrud");
        assertTrue(tree, tree.contains("区域科一分组"));

        // The job is created through the bean container, so its dependencies are injected, and is
        // run at once instead of on its schedule.
        BeanContainer.getContainer().create(AreaDeptInitTreeJob.class).run();

        // All three are re-read after the job, because the job rewrites the stored left and right
        // values.
        Dept root = Tools.getBean(OrganDao.class).getDept(bureau.getDeptId());
        parent = byName("区域科一");
        Dept child = byName("区域科一分组");
        assertEquals(Byte.valueOf((byte) 0), child.getState());
        // The nesting is strict: e.g. root 1..10, parent 2..5 and child 3..4 pass both checks; an
        // equal bound would fail.
        assertTrue(root.getLeftValue() < parent.getLeftValue() && parent.getRightValue() < root.getRightValue());
        assertTrue(parent.getLeftValue() < child.getLeftValue() && child.getRightValue() < parent.getRightValue());
    }

    @Test
    public void aDeptAddedOnThePageIsInTheTreeAtOnce() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // No job runs in this test, so the save alone must place the department inside department
        // 1's bounds.
        admin.post("/area/deptCrud/save", "entity.deptName", "即时科", "entity.parentDeptId", "1");
        assertEquals(200, admin.getStatus());

        Dept root = Tools.getBean(OrganDao.class).getDept(1);
        Dept dept = byName("即时科");
        assertTrue(root.getLeftValue() < dept.getLeftValue() && dept.getRightValue() < root.getRightValue());
    }

    @Test
    public void aQueryByNameShowsTheMatchingDeptsWithThePathToThem() throws Exception
    {
        Dept bureau = OrganData.dept("查询乙局", 1, 2);
        OrganData.dept("查询甲局", 1, 2);
        OrganData.dept("乙局档案科", bureau.getDeptId(), 3);
        // The query text matches only the grandchild; the result must include its bureau as the
        // path to it, but not the sibling bureau 查询甲局.
        String tree = AppServer.admin().get("/area/deptCrud/showList?text=档案");
        assertTrue(tree, tree.contains("查询乙局") && tree.contains("乙局档案科") && !tree.contains("查询甲局"));
    }

    @Test
    public void aDepartmentAdministratorExportsHisTreeAlone() throws Exception
    {
        Dept own = OrganData.dept("导出本局", 1, 2);
        OrganData.dept("导出本科", own.getDeptId(), 3);
        OrganData.dept("导出他局", 1, 2);
        // The client is signed in as the administrator of 导出本局.
        AppServer.Client browser = OrganData.administrator("导出管理员", "", own.getDeptId());
        // The export is asked for as xls under a menu id, and its body is read as bytes rather
        // than text.
        browser.get("/area/deptCrud/exp?menuId$=od_exchange_notify&format=xls");
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(browser.getBody())))
        {
            // ExcelExtractor flattens every cell to text so the names can be searched: the own
            // bureau and its section are present, the other bureau absent.
            String text = new ExcelExtractor(book).getText();
            assertTrue(text, text.contains("导出本局") && text.contains("导出本科") && !text.contains("导出他局"));
        }
    }

    @Test
    public void aDepartmentAdministratorOpensHisOwnDepartment() throws Exception
    {
        Dept own = OrganData.dept("打开本局", 1, 2);
        AppServer.Client browser = OrganData.administrator("打开管理员", "", own.getDeptId());
        // key is the administrator's own department id, opened under the same menu id as the
        // export.
        String form = browser.get("/area/deptCrud/show?menuId$=od_exchange_notify&key=" + own.getDeptId());
        assertEquals(form, 200, browser.getStatus());
        assertTrue(form, form.contains("打开本局"));
    }
}
