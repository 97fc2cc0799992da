/*
 * Runs the keyword queries over menus, users, mail, flow instances, and sent and received
 * documents, using the GeneralDao query helpers. Each full-text search comes as a pair: one
 * returns rows newest first, and the other counts the same rows with the same filters and no
 * ordering. The two must change together for totals to match the list. The fuzzy flag only swaps
 * the full-text function name between match and contains. The keyword, the owner or department
 * scope and an inclusive date range are all bound as parameters.
 */
package com.jalderia.oa.superquery;

import com.jalderia.oa.mail.Mail;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.platform.organ.User;

import java.sql.Date;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class SuperQueryDao extends GeneralDao
{

    /**
     * Declared only through the annotation. menuTitle is used directly in a like against the
     * lower-cased title, so it must carry its own wildcards and be lower case for letters to
     * match. Only valid menus with a URL whose ids are in authMenuId are returned, in orderId
     * order.
     */
    @OQL("select m.menuId, m.menuTitle, m.url from Menu m where m.valid=1 and m.menuId in ?1" +
            " and lower(m.menuTitle) like :2 and m.url is not null order by m.orderId")
    public abstract List<Map<String, Object>> getMenus(Collection authMenuId, String menuTitle) throws Exception;

    public List<User> getUsers(final String condition, final Collection authDeptId) throws Exception
    {
        // The same parameter 1 is matched against both the user name and the login name. A null
        // authDeptId drops the department subquery, so every user with state 0 matches. Results
        // are ordered by the smallest leftValue among each user's departments with state 0.
        final String oql = "select u from User u where (lower(u.userName) like :1 or lower(u.loginName) like :1) and u.state=0 "
                + (authDeptId != null
                ? "and u.userId in (select distinct ud.userId from UserDept ud where ud.deptId in :2) " : "")
                + "order by min(select d.leftValue from u.depts d where d.state=0)";

        return oqlQuery(oql, condition, authDeptId);
    }

    public List<Mail> getSendMails(final String condition, final Integer userId, final Date startTime, final Date endTime,
                                   final boolean fuzzy) throws Exception
    {
        // Only the function name is concatenated into the query; the keyword itself stays a bound
        // parameter.
        String match = fuzzy ? "match" : "contains";
        // Limited to type 1 rows owned by userId and not deleted, with sendTime between startTime
        // and endTime, both ends included.
        final String oql = "select m from com.jalderia.oa.mail.Mail m where m.type=1 and m.userId=:2 and " + match +
                "(m.text, m.titleText, :1) and m.deleted=0 and m.sendTime >=?3 and m.sendTime <= ?4 order by m.sendTime desc";

        return oqlQuery(oql, condition, userId, startTime, endTime);
    }

    public Integer countSendMails(final String condition, final Integer userId, final Date startTime, final Date endTime,
                                    final boolean fuzzy) throws Exception
    {

        String match = fuzzy ? "match" : "contains";
        final String oql = "select count(*) from com.jalderia.oa.mail.Mail m where m.type=1 and m.userId=:2 and " + match +
                "(m.text, m.titleText, :1) and m.deleted=0 and m.sendTime >=?3 and m.sendTime <= ?4 ";

        // Mirrors getSendMails without the ordering; oqlQueryFirst returns the single count as an
        // Integer.
        return oqlQueryFirst(oql, Integer.class, condition, userId, startTime, endTime);
    }

    public List<Mail> getAcceptMails(final String condition, final Integer userId, final Date startTime, final Date endTime,
                                   final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        // Same shape as the sent-mail query, but on type 2 rows, filtered and ordered by
        // acceptTime instead.
        final String oql = "select m from com.jalderia.oa.mail.Mail m where m.type=2 and m.userId=:2 and " + match +
                "(m.text, m.titleText, :1) and m.deleted=0 and m.acceptTime >=?3 and m.acceptTime <= ?4 order by m.acceptTime desc ";

        return oqlQuery(oql, condition, userId, startTime, endTime);
    }

    public Integer countAcceptMails(final String condition, final Integer userId, final Date startTime, final Date endTime,
                                  final boolean fuzzy) throws Exception
    {

        String match = fuzzy ? "match" : "contains";
        final String oql = "select count(*) from com.jalderia.oa.mail.Mail m where m.type=2 and m.userId=:2 and " + match +
                "(m.text, m.titleText, :1) and m.deleted=0 and m.acceptTime >=?3 and m.acceptTime <= ?4 ";

        return oqlQueryFirst(oql, Integer.class, condition, userId, startTime, endTime);
    }

    public List<OdFlowInstanceQ> getOdInstances(final String condition, final Collection authDeptId, final Date startTime,
                                                final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        // Scoped by department rather than by owner: only rows whose deptId is in authDeptId and
        // whose state is below 2, filtered on startTime.
        final String oql = "select od from OdFlowInstanceQ od where " + match + "(od.textContent, od.titleText, :1) and"
                + " od.state < 2 and od.deptId in ?2 and od.startTime >= ?3 and od.startTime <= ?4 order by od.startTime desc";

        return oqlQuery(oql, condition, authDeptId, startTime, endTime);
    }

    public Integer countOdInstances(final String condition, final Collection authDeptId, final Date startTime,
                                  final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        final String oql = "select count(*) from OdFlowInstanceQ od where " + match + "(od.textContent, od.titleText, :1) and"
                + " od.state < 2 and od.deptId in ?2 and od.startTime >= ?3 and od.startTime <= ?4 ";

        return oqlQueryFirst(oql, Integer.class, condition, authDeptId, startTime, endTime);
    }

    public List<Send> getSends(final String condition, final Collection authDeptId, final Date startTime,
                               final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        // Keeps only state 0 and filters on sendTime within the department scope.
        final String oql = "select s from Send s where " + match + "(s.textContent, s.titleText, :1) and s.state = 0"
                + " and s.deptId in ?2 and s.sendTime >= ?3 and s.sendTime <= ?4 order by s.sendTime desc";

        return oqlQuery(oql, condition, authDeptId, startTime, endTime);
    }

    public Integer countSends(final String condition, final Collection authDeptId, final Date startTime,
                            final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        final String oql = "select count(*) from Send s where " + match + "(s.textContent, s.titleText, :1) and s.state = 0"
                + " and s.deptId in ?2 and s.sendTime >= ?3 and s.sendTime <= ?4 ";

        return oqlQueryFirst(oql, Integer.class, condition, authDeptId, startTime, endTime);
    }

    public List<ReceiveBase> getReceiveBases(final String condition, final Collection authDeptId, final Date startTime,
                                             final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        // Accepts states 0 through 3 and filters on sendTime; the state list must stay identical
        // in countReceiveBases.
        final String oql = "select b from ReceiveBase b where " + match + "(b.textContent, b.titleText, :1) "
                + "and b.state in (0, 1, 2, 3) and b.deptId in ?2 and b.sendTime >= ?3 and b.sendTime <= ?4 order by b.sendTime desc";

        return oqlQuery(oql, condition, authDeptId, startTime, endTime);
    }

    public Integer countReceiveBases(final String condition, final Collection authDeptId, final Date startTime,
                              final Date endTime, final boolean fuzzy) throws Exception
    {
        String match = fuzzy ? "match" : "contains";
        final String oql = "select count(*) from ReceiveBase b where " + match + "(b.textContent, b.titleText, :1) "
                + "and b.state in (0, 1, 2, 3) and b.deptId in ?2 and b.sendTime >= ?3 and b.sendTime <= ?4 ";

        return oqlQueryFirst(oql, Integer.class, condition, authDeptId, startTime, endTime);
    }
}
