/*
 * Department-scoped query over SendNumberLog records, newest use first, filtered by title, by
 * number text and optionally by one definition id.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedQuery;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Collection;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.annotation.NotCondition;

/**
 * 已使用编号清单
 *
 */

@Service(url = "/ods/sendnumber/log")
public class SendNumberLogQuery extends DeptOwnedQuery<SendNumberLog, Long> {
    /**
     * 标题
     */
    @Like
    private String title;

    /**
     * 文号
     */
    @Like(value = "sendNumberString")
    private String sendNumber;

    /**
     * 编号 ID
     */
    @NotCondition
    private Integer sendNumberId;

    /**
     * Newest log entries come first.
     */
    public SendNumberLogQuery() {
        addOrderBy("useTime", OrderType.desc);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber) {
        this.sendNumber = sendNumber;
    }

    public Integer getSendNumberId() {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId) {
        this.sendNumberId = sendNumberId;
    }

    @Override
    protected String getComplexCondition() throws Exception {
        // sendNumberId carries @NotCondition, so it filters only through this condition; null or
        // non-positive values such as 0 apply no filter.
        if (sendNumberId == null || sendNumberId <= 0) {
            return null;
        } else {
            return "sendNumberId=:sendNumberId";
        }
    }

    @Override
    protected void beforeShowList() throws Exception {
        // The default department is set after the parent's preparation has run.
        super.beforeShowList();
        setDefaultDeptId();
    }

    protected Object createListView() throws Exception {
        Collection<Integer> integers = getAuthDeptIds();
        PageTableView listView;
        // With more than 6 authorized departments, or none known, the side panel is the department
        // tree keyed by deptId. With 6 or fewer it lists definitions keyed by sendNumberId; for
        // example, 3 departments show the definition list.
        if (integers == null || integers.size() > 6) {
            listView = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);
        } else {
            listView = new ComplexTableView(Tools.getBean(SendNumberList.class), "sendNumberId", false);
        }
        listView.addComponent("标题", "title");
        // This search box binds to sendNumber, which is like-matched against sendNumberString.
        listView.addComponent("发文字号", "sendNumber");

        listView.addColumn("标题", "title");
        listView.addColumn("发文字号", "sendNumberString").setWidth("300");
        listView.addColumn("编号时间", "useTime");
        listView.addColumn("操作人", "userName").setWidth("120");
        listView.defaultInit();

        return listView;
    }
}
