/*
 * Lists active users by department (UserDept rows, alias ud) for choosing whose items a batch end
 * covers, and records each batch-end request as a log. When subdepartments are included,
 * beforeQuery turns the chosen department into the left/right value bounds that
 * getComplexCondition filters on. createListView builds the list with its department display and
 * batch buttons, and createShowView builds the date-range dialog. doBatchEnd takes the selected
 * userIds and that date range, turns epoch-date values into null and saves a BatchEndLog in
 * RUNNING state.
 */
package com.jalderia.ods.batchend;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.UserDept;

import java.sql.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CUnion;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * 通过UserDept实现对用户的部门的过滤，用户的状态的过滤
 */
@Service(url = "/ods/batchend/page")
public class BatchEndPage extends BaseNormalCrud<UserDept, Integer>
{
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private BatchEndLogDao dao;

    @Inject
    private BatchEndContext batchEndContext;

    public BatchEndPage()
    {
        // Sorted by orderId first; userId orders rows with equal orderId.
        addOrderBy("orderId");
        addOrderBy("userId");
    }

    private Integer deptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * The users picked for the batch. doBatchEnd stores its text form, such as "[3, 15]", and
     * BatchEndLogPage's user filter matches ids against that layout.
     */
    private List<Integer> userIds;

    public List<Integer> getUserIds()
    {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds)
    {
        this.userIds = userIds;
    }

    /**
     * Set from the dialog built in createShowView and copied to the log by doBatchEnd, where the
     * epoch date counts as unset.
     */
    private Date endDateLower;

    public Date getEndDateLower()
    {
        return endDateLower;
    }

    public void setEndDateLower(Date endDateLower)
    {
        this.endDateLower = endDateLower;
    }

    private Date endDateUpper;

    public Date getEndDateUpper()
    {
        return endDateUpper;
    }

    public void setEndDateUpper(Date endDateUpper)
    {
        this.endDateUpper = endDateUpper;
    }

    @Like(value = "user.userName")
    private String userName;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * When true, beforeQuery widens the department filter from the chosen department to that
     * department and every department whose values lie within its bounds.
     */
    private boolean all;

    public boolean getAll()
    {
        return all;
    }

    public void setAll(boolean all)
    {
        this.all = all;
    }

    /**
     * These bounds have no setter and are set only in beforeQuery.
     */
    private Integer queryDeptLeftValue;

    public Integer getQueryDeptLeftValue()
    {
        return queryDeptLeftValue;
    }

    private Integer queryDeptRightValue;

    public Integer getQueryDeptRightValue()
    {
        return queryDeptRightValue;
    }

    @Override
    public String getAlias()
    {
        return "ud";
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // Keeps users with state 0 whose department's leftValue and rightValue lie within the
        // query bounds. For example, bounds 10 and 19 take a department with values 12 and 13 but
        // not one with values 20 and 21.
        return "ud.user.state = 0 and ud.dept.leftValue >= ?queryDeptLeftValue and ud.dept.rightValue <= ?queryDeptRightValue";
    }

    @Override
    protected void beforeQuery() throws Exception
    {
        // A missing department id becomes 0, which the load below then uses as the key.
        if(deptId == null)
            deptId = 0;

        if(all)
        {
            // Loads the department to read its bounds. When it is found, deptId is cleared and the
            // department's left/right values become the query bounds; when no department has this
            // id, nothing changes.
            Dept queryDept = (Dept) dao.load(Dept.class, deptId);
            if (queryDept != null)
            {
                deptId = null;
                queryDeptLeftValue = queryDept.getLeftValue();
                queryDeptRightValue = queryDept.getRightValue();
            }
        }
    }

    @Override
    protected Object createListView() throws Exception
    {
        // The department display is bound to the deptId field.
        PageTableView view = new ComplexTableView(new AuthDeptDisplay(), "deptId");
        view.addComponent("姓名", "userName");
        // setNullable(false) leaves the combo without an empty choice, so all always has a value.
        view.addComponent("包括下属部门", new CCombox("all").setNullable(false));

        view.addButton(Buttons.query());
        // The batch buttons and the per-row buttons call functions from batchendpage.js, imported
        // below; ${userId} puts the row's user id into the call.
        view.addButton(new CButton("批量办文", "batchDeal()"));
        view.addButton(new CButton("批量阅文", "batchRead()"));

        view.addColumn("姓名", "user.userName").setWidth("180");
        // Sorting this column uses dept.orderId, since allName() is computed.
        view.addColumn("所属部门", "dept.allName()").setOrderFiled("dept.orderId");
        view.addColumn("操作", new CUnion(new CButton("办文", "deal(${userId})"), new CButton("阅文", "read(${userId})")));

        view.importJs("/ods/batchend/batchendpage.js");

        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();
        // The 'this.' prefix names the page's own date fields, which doBatchEnd reads.
        view.addComponent("起始日期", "this.endDateLower");
        view.addComponent("结束日期", "this.endDateUpper");

        view.addButton(Buttons.ok());
        view.addButton(Buttons.cancel());

        view.importJs("/ods/batchend/batchendview.js");

        return view;
    }

    /**
     * 批量办阅，记录批量办阅日志
     *
     * @param type 批量类型（deal：批量办文，read：批量阅文）
     */
    @Service
    public int doBatchEnd(String type) throws Exception
    {
        batchEndContext.getBatchEndService();

        int result = 0;

        // The epoch date counts as an unset date and is turned into null, so the log keeps an open
        // bound. BatchEndLogPage reads a null bound as unbounded on that side.
        Date minDate = new Date(0);
        if (minDate.equals(endDateLower))
        {
            endDateLower = null;
        }

        if (minDate.equals(endDateUpper))
        {
            endDateUpper = null;
        }

        BatchEndLog log = new BatchEndLog();
        log.setUserId(userOnlineInfo.getUserId());
        log.setLogTime(new java.util.Date());   // 操作时间
        // Stored as the list's text, such as "[3, 15]". BatchEndLogPage matches ids against
        // exactly this bracket and comma-space layout.
        log.setEndUserId(userIds.toString());   // 办结用户id
        log.setEndDateLower(endDateLower);
        log.setEndDateUpper(endDateUpper);

        // The name list's text without its brackets is stored, so "[A, B]" becomes "A, B"; an
        // empty or null list stores an empty string.
        List<String> userName = dao.getUserName(userIds);
        if(CollectionUtils.isEmpty(userName))
            log.setEndUserName("");
        else
        {
            String s = userName.toString();
            log.setEndUserName(s.substring(1, s.length() - 1));
        }
        log.setEndType(type);

        // The log is saved as RUNNING; this method does not change its state afterwards.
        log.setState(BatchEndLogState.RUNNING);
        dao.save(log);

        return result;
    }


    /**
     * 获取实例的办结状态
     */
    private int getDealState()
    {
        // Same value as BatchEndStepService.getDealState.
        return 3;
    }

    /**
     * 获取实例的不需要办理的状态
     */
    private int[] getNoDealState()
    {
        // Same values as BatchEndStepService.getNoDealState.
        return new int[]{0, 2, 6, 7, 9, 10, 15};
    }

    /**
     * 获取实例的阅办状态
     */
    private int getReadState()
    {
        return 14;
    }

    /**
     * 获取实例的不需要办阅的状态
     */
    private int[] getNoReadState()
    {
        return new int[]{12, 13};
    }
}
