/*
 * Paged list of the department's flow instances that carry a send number, with a definition
 * selector whose options come from getSendNumbers. Rows are ordered by number descending, then by
 * instance id.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.OrderType;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.Inject;

/**
 * 文件编号管理
 *
 */
@Service(url = "/ods/sendnumber/query/page")
public class SendNumberQueryPage extends DeptOwnedNormalCrud<OdFlowInstanceQ, Long> {

    @Inject
    private SendNumberDao sendNumberDao;

    /**
     * 查询的文件字号
     */
    private Integer sendNumberId;

    public SendNumberQueryPage() {
        addOrderBy("sendNumber", OrderType.desc);
        addOrderBy("instanceId");
    }

    public Integer getSendNumberId() {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId) {
        this.sendNumberId = sendNumberId;
    }

    @Override
    public String getOrderField() {
        return null;
    }

    @Override
    protected String getComplexCondition() throws Exception {
        // Instances without a definition id are always excluded.
        return "sendNumberId is not null";
    }

    @Override
    protected void beforeQuery() throws Exception {
        super.beforeQuery();
        setDefaultDeptId();
        // sendNumberId is set to 0 before each query so that it is never null when the query runs.
        if (sendNumberId == null) {
            sendNumberId = 0;
        }
    }

    protected Object createListView() throws Exception {
        // The side panel is the authorized department tree, keyed by deptId.
        PageTableView listView = new ComplexTableView(new AuthDeptDisplay(), "deptId", false);
        listView.addComponent("文号名称", "sendNumberId");

        listView.addButton(Buttons.query());
        listView.addColumn("发文号", "sendNumber").setWidth("240");
        listView.addColumn("标题", "title");
        listView.addColumn("拟稿人", "createUser").setWidth("160");
        listView.addColumn("拟稿时间", new FieldCell("startTime").setFormat("yyyy-MM-dd")).setWidth("160");
        listView.addColumn("状态", "state").setWidth("80");

        listView.importJs("/ods/sendnumber/querypage.js");
        return listView;
    }

    @NotSerialized
    @Select(field = "sendNumberId")
    public List<KeyValue<String>> getSendNumbers() throws Exception {
        // The default department is set first so that getDeptId has a value for the query below.
        setDefaultDeptId();
        Map<String, Object> param = new HashMap<>();
        param.put("deptId", getDeptId());
        // The options are the definitions used by at least one instance of the current department,
        // and the grouped subquery lists each definition once.
        String oql = "select sendNumberId, sendNumberName from SendNumber where sendNumberId in (select sendNumberId from OdFlowInstanceQ where deptId = :deptId group by sendNumberId)";
        List<SendNumber> sendNumbers = sendNumberDao.oqlQuery(oql, SendNumber.class, param);
        return sendNumbers.stream().map(o -> new KeyValue<>(o.getSendNumberId().toString(), o.getSendNumberName())).collect(Collectors.toList());
    }
}
