/*
 * Lists the flow instances of one chosen definition whose numbers are among the selected year's
 * candidates, ordered by serial value. createListView fills the definition dropdown from the
 * same-serial definitions. loadList queries the matching instances and reorders them.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CCombox;

/**
 * 历史编号
 *
 */
@Service(url = "/ods/sendnumber/historypage")
public class SendNumberHistoryPage extends SendNumberBaseQueryPage {
    /**
     * 查询用的文件编号
     */
    private Integer querySendNumberId;

    public Integer getQuerySendNumberId() {
        return querySendNumberId;
    }

    public void setQuerySendNumberId(Integer querySendNumberId) {
        this.querySendNumberId = querySendNumberId;
    }

    protected Object createListView() throws Exception {
        // The dropdown offers only definitions in authorized departments that share the queried
        // serial name.
        initSameSerialSendNumbers();

        List<KeyValue<String>> sendNumbers = sameSerialSendNumbers.stream().map(o -> new KeyValue<>(o.getSendNumberId().toString(), o.getSendNumberName())).collect(Collectors.toList());

        PageTableView listView = new PageTableView(false);
        listView.setTitle("发文字号历史记录");
        listView.addComponent("发文字号", new CCombox("querySendNumberId", sendNumbers));
        listView.addComponent("年份", "year");
        listView.addButton(Buttons.query());

        listView.addColumn("发文号", "sendNumber").setWidth("140").setOrderFiled("");
        listView.addColumn("标题", "title").setOrderFiled("");
        listView.addColumn("拟稿人", "createUser").setWidth("80").setOrderFiled("");
        listView.addColumn("拟稿时间", new FieldCell("startTime").setFormat("yyyy-MM-dd")).setWidth("100").setOrderFiled("");
        listView.addColumn("状态", "state").setWidth("80").setOrderFiled("");
        return listView;
    }

    protected void loadList() throws Exception {

        List<String> querySendNumbers = getQuerySendNumbers();

        String oql = "select ins.instanceId key, ins.sendNumber, ins.title, ins.createUser.userName createUser, ins.startTime, ins.state ";
        String fromOql = "from OdFlowInstanceQ ins ";
        // Besides being among the same-serial ids, an instance must belong to the definition
        // chosen in the dropdown.
        String whereOql = "where ins.sendNumberId is not null and ins.sendNumberId in :1 and ins.sendNumberId = ?2 and ins.sendNumber in :3 ";

        List<Map> sendNumberList = dao.oqlQuery(oql + fromOql + whereOql, Map.class,
                new Object[]{sendNumberIds, querySendNumberId, querySendNumbers});


        // Instances are grouped by their number so that they can be emitted in candidate order.
        Map<Object, List<Map>> maps = new HashMap<>();
        for (Map map : sendNumberList) {
            List<Map> maps1 = maps.computeIfAbsent(map.get("sendNumber"), k -> new ArrayList<>());
            maps1.add(map);
        }

        List<Map> list = new ArrayList<>();
        // Output follows the order of getQuerySendNumbers, highest serial first and template order
        // within a serial. Instances that share a number keep their query order, and candidates
        // without an instance are left out.
        for (String sendNumber : querySendNumbers) {
            List<Map> list1 = maps.get(sendNumber);
            if (list1 != null) {
                for (Map map : list1) {
                    list.add(map);
                }
            }
        }

        setAllList(list);
    }
}
