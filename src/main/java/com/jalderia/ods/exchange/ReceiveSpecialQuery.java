/*
 * Restricts the inherited receipt query to records whose send belongs to a department returned by
 * receiptDao.getSendDeptIds for userId. beforeQuery joins Send under the alias "send", so
 * getComplexCondition can add a send.deptId filter to the parent's condition. If the user has no
 * departments, the condition becomes "1=0" and the query returns nothing.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.annotation.UserId;

import java.util.Iterator;
import java.util.List;

import net.cyan.arachne.annotation.Service;

/**
 * 专报查询
 *
 */
@Service(url = "/ods/recvspcllist")
public class ReceiveSpecialQuery extends ReceiveQuery
{
    @UserId
    private Integer userId;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();
        // The parent's alias r is linked to the joined Send, which makes send.deptId usable in
        // getComplexCondition.
        join(Send.class, "send", "send.documentId=r.documentId");
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        String condition = super.getComplexCondition();

        List<Integer> deptIds = receiptDao.getSendDeptIds(userId);
        StringBuilder temp = new StringBuilder();
        String orgCondi = null;
        if (deptIds.size() == 1)
        {
            orgCondi = "send.deptId=" + deptIds.get(0);
            if (condition == null)
                condition = orgCondi;
            else
                condition = condition + " and " + orgCondi;
        }
        else if (deptIds.size() > 1)
        {
            Iterator itor = deptIds.iterator();
            // Builds the id list from the first id followed by comma-separated others, e.g. ids
            // [3,7,9] give "send.deptId in (3,7,9)".
            temp.append("(" + itor.next().toString());
            while (itor.hasNext())
            {
                temp.append("," + itor.next().toString());
            }
            temp.append(")");
            orgCondi = "send.deptId in " + temp.toString();
            if (condition == null)
                condition = orgCondi;
            else
                condition = condition + " and " + orgCondi;
        }
        else
            condition = "1=0";

        return condition;
    }
}
