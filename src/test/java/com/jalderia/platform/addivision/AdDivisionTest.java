/*
 * Seeds a three-level chain of administrative divisions once for the class, then drives the
 * address parser and the division selector pages through an admin client and checks the text they
 * answer. The first two tests need setUp to have run, since the parse of 粤东省… and the selector
 * queries rely on divisions 91001, 91002 and 91003 linked by parent id. The last test uses none of
 * the seeded rows and relies on divisions the server already holds.
 */
package com.jalderia.platform.addivision;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import java.net.URLEncoder;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Administrative divisions: an address is split into its province/city/county and the rest, and the division
 * selector lists a level's divisions and the path to a selected one.
 */
public class AdDivisionTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        // Called before Tools.getBean, as in the other set-ups here, so the server's beans can be
        // looked up.
        AppServer.url("/");
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        division(dao, 91001, "粤东省", "910000", 0);
        division(dao, 91002, "海滨市", "910100", 91001);
        division(dao, 91003, "东湖区", "910101", 91002);
    }

    /**
     * Adds one division row with a fixed id; the province is given parent 0 and each lower level
     * the id of the one above.
     */
    private static void division(GeneralDao dao, int id, String name, String code, int parent) throws Exception
    {
        AdDivision division = new AdDivision();
        division.setDivisionId(id);
        division.setDivisionName(name);
        division.setDivisionCode(code);
        division.setParentDivisionId(parent);
        dao.add(division);
    }

    @Test
    public void addressIsSplitIntoDivisionAndRest() throws Exception
    {
        String parsed = AppServer.admin().get("/adDivision/address/parse?address="
                + URLEncoder.encode("粤东省海滨市东湖区湖滨路8号", "UTF-8"));
        // The rest of the address, the county name and the county code 910101 must all appear, so
        // the split reached all three levels.
        assertTrue(parsed, parsed.contains("\"address\":\"湖滨路8号\"") && parsed.contains("东湖区")
                && parsed.contains("910101"));

        String unknown = AppServer.admin().get("/adDivision/address/parse?address="
                + URLEncoder.encode("无名省某路1号", "UTF-8"));
        // An address whose start matches no division comes back whole as the rest.
        assertTrue(unknown, unknown.contains("\"address\":\"无名省某路1号\""));
    }

    @Test
    public void selectorListsLevelsAndSelectedPath() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/com/jalderia/platform/addivision/PageAdDivisionSelector";
        String children = admin.get(url + "/getItems?parentItemId=91001");
        // Only direct children are listed: the city under 91001 appears, its county does not.
        assertTrue(children, children.contains("海滨市") && !children.contains("东湖区"));
        // valueType=CODE selects by division code instead of id.
        String path = admin.get(url + "/getSelectedPath?valueType=CODE&selectedValue=910101");
        // Each name must be present and come before the next, which keeps the province, city and
        // county order.
        assertTrue(path, path.indexOf("粤东省") >= 0 && path.indexOf("粤东省") < path.indexOf("海滨市")
                && path.indexOf("海滨市") < path.indexOf("东湖区"));
    }

    @Test
    public void addressParsesAgainstTheShippedDivisions() throws Exception
    {
        String parsed = AppServer.admin().get("/adDivision/address/parse?address="
                + URLEncoder.encode("广东省广州市天河区天河路385号", "UTF-8"));
        assertTrue(parsed, parsed.contains("\"address\":\"天河路385号\"") && parsed.contains("440106"));
        // A municipality followed by a district still yields the district code and the street
        // part.
        String municipality = AppServer.admin().get("/adDivision/address/parse?address="
                + URLEncoder.encode("北京市朝阳区建国路1号", "UTF-8"));
        assertTrue(municipality, municipality.contains("110105") && municipality.contains("建国路1号"));
    }
}
