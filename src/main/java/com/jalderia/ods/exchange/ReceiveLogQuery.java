/*
 * Serves receive log entries at /ods/receivelog, newest first, filtered by document, action and
 * operator name. The annotated fields become query conditions on the log entity. beforeShowList
 * and beforeQuery both default the action to WITHDRAW when a document id is given without one.
 * beforeQuery also refuses to run unless documentId or receiveId is set. createListView builds the
 * table and filter boxes.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.commons.crud.BaseQueryCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Null;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Equals;
import net.cyan.crud.annotation.Like;

@Service(url = "/ods/receivelog")
public class ReceiveLogQuery extends BaseQueryCrud<ReceiveLog, Long>
{
    /**
     * Compared against the document id of the log entry's receive record.
     */
    @Equals("receiveBase.documentId")
    private Long documentId;

    /**
     * Has no filter annotation; in this class it only feeds the null check in beforeQuery.
     */
    private Long receiveId;

    @Equals("action")
    private ReceiveAction receiveAction;

    @Like("user.userName")
    private String userName;

    public ReceiveLogQuery()
    {
        addOrderBy("logTime", OrderType.desc);
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public ReceiveAction getReceiveAction()
    {
        return receiveAction;
    }

    public void setReceiveAction(ReceiveAction receiveAction)
    {
        this.receiveAction = receiveAction;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Override
    protected void beforeShowList()throws Exception
    {
        super.beforeShowList();

        // Example: documentId=5 and receiveAction=null gives receiveAction=WITHDRAW, so only
        // withdraw entries are listed.
        if(!Null.isNull(documentId) && receiveAction==null)
        {
            receiveAction = ReceiveAction.WITHDRAW;
        }

    }

    @Override
    protected void beforeQuery() throws Exception
    {
        super.beforeQuery();

        // With neither id set, the query stops here with an IllegalArgumentException.
        if(Null.isNull(documentId) && Null.isNull(receiveId))
        {
            throw new IllegalArgumentException("documentId and receiveId are both null");
        }

        // Repeats the default so a query with only documentId still narrows to WITHDRAW entries.
        if(!Null.isNull(documentId) && receiveAction==null)
        {
            receiveAction = ReceiveAction.WITHDRAW;
        }

    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("操作人", "userName");
        // The action filter box appears only while no action is already set.
        if(receiveAction==null)
            view.addComponent("动作", "receiveAction");

        view.addColumn("操作人", "user.userName").setWidth("150");
        view.addColumn("操作时间", "logTime").setWidth("200");
        view.addColumn("动作", "action").setWidth("100");
        view.addColumn("收文部门", "receiveBase.dept.deptName");


        view.addColumn("原因", "reason");

        view.addButton(Buttons.query());

        return view;
    }
}
