/*
 * Full-text lookups over flow instances and sent records within a set of departments, each
 * returning at most 15 of the newest matches.
 */
package com.jalderia.ods.search;

import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowInstanceQ;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class DocumentSearchDao extends GeneralDao
{
    /**
     * Only instances with state below 2 are included, newest startTime first.
     */
    @OQL("select q from OdFlowInstanceQ q where q.deptId in :1 and q.state < 2 and contains(q.textContent,?2) order by startTime desc limit 15")
    public abstract List<OdFlowInstanceQ> getOdFlowInstanceQByContent(Collection<Integer> deptIds, String content);

    @OQL("SELECT s FROM Send s WHERE s.deptId IN ?1 AND contains(s.textContent,?2) ORDER BY sendTime DESC limit 15")
    public abstract List<Send> getSendByContent(Collection<Integer> deptIds, String content);
}
