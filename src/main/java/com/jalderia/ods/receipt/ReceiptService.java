/*
 * Turns a document's receiver lists into the departments that must answer its receipt, walking
 * every list and member and loading each department member through the DAO.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.DocumentReceiverList;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.document.ReceiverList;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 回执的服务
 */
public class ReceiptService
{
    @Inject
    private ReceiptDao dao;

    public ReceiptDao getDao()
    {
        return dao;
    }

    /**
     * The departments a document is sent to, which must reply to its receipt, in the order of
     * its receiver lists.
     */
    public List<Dept> getReceiptDepts(OfficeDocument document) throws Exception
    {
        List<Dept> depts = new ArrayList<Dept>();
        DocumentReceiverList receiverList = document.getReceiverList();
        // Any missing layer of the receiver structure gives an empty list rather than an error.
        if (receiverList == null || receiverList.getReceivers() == null ||
                receiverList.getReceivers().getReceiverLists() == null)
            return depts;

        for (ReceiverList list : receiverList.getReceivers().getReceiverLists())
        {
            if (list.getReceivers() == null)
                continue;

            for (Member member : list.getReceivers())
            {
                // Only members of type dept with an id count; users and other member types are
                // skipped.
                if (member.getType() == MemberType.dept && member.getId() != null)
                {
                    Dept dept = dao.get(Dept.class, member.getId());
                    // contains uses Dept.equals to skip a department already added, so the first
                    // position of a department is kept.
                    if (dept != null && !depts.contains(dept))
                        depts.add(dept);
                }
            }
        }

        return depts;
    }
}
