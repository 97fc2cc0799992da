/*
 * Lists the serial values of the selected year that no flow instance has used under any
 * same-serial template, each shown in the queried definition's form. loadList takes the candidates
 * from getQuerySendNumbers and fetches the instances that already carry one of them. It then walks
 * the candidates one serial block at a time.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.wordnumber.SerialElement;
import com.jalderia.platform.wordnumber.WordNumberElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.annotation.Service;

/**
 * 文件编号空号
 *
 */
@Service(url = "/ods/sendnumber/emptypage")
public class SendNumberEmptyPage extends SendNumberBaseQueryPage {
    protected Object createListView() throws Exception {
        PageTableView listView = new PageTableView(false);
        listView.addComponent("年份", "year");
        listView.setTitle("发文字号空字号");
        listView.addColumn("发文号", "sendNumber").setOrderFiled("");
        listView.addButton(Buttons.query());
        return listView;
    }

    protected void loadList() throws Exception {

        List<String> querySendNumbers = getQuerySendNumbers();

        String oql = "select ins.instanceId key, ins.sendNumber, ins.title, ins.createUser.userName createUser, ins.startTime, ins.state ";
        String fromOql = "from OdFlowInstanceQ ins ";
        String whereOql = "where ins.sendNumberId is not null and ins.sendNumberId in :1 and ins.sendNumber in :2 ";

        // Fetches only instances whose definition shares the serial and whose number is one of the
        // candidates.
        List<Map> sendNumberList = dao.oqlQuery(oql + fromOql + whereOql, Map.class,
                new Object[]{sendNumberIds, querySendNumbers});
        // The display template comes from the queried definition alone, parsed at the start of the
        // selected year.
        StringBuilder sendNumberTemp = new StringBuilder();
        for (WordNumberElement element : wordNumber.getElements()) {
            if (element instanceof SerialElement) {
                sendNumberTemp.append("${serial}");
            } else {
                sendNumberTemp.append(element.getResult(wordNumber));
            }
        }

        Set<Object> sendNumbers = new HashSet<>();
        for (Map map : sendNumberList) {
            sendNumbers.add(map.get("sendNumber"));
        }

        List<Map> list = new ArrayList<>();
        // 编号的最大值
        Integer sendNumberMax = serialValue;

        // 每个发文号可以产生的编号数
        Integer maxSize = sendNumberTemps.size();
        // 如果当前流水号中没有数据则为true, 否则为false
        boolean flag = true;
        // Each block of sendNumberTemps.size() candidates belongs to one serial value. maxSize
        // counts down inside a block, serialValue steps down when a new block starts, and flag
        // turns false once any number in the block is used. Example: serialValue 3, two templates,
        // only T1(2) used: 3 is reported, 2 is skipped, 1 is reported. This loop changes
        // serialValue in place.
        for (String sendNumber : querySendNumbers) {
            if (maxSize == 0) {
                serialValue--;
                maxSize = sendNumberTemps.size();
                flag = true;
            }
            if (sendNumbers.contains(sendNumber)) {
                flag = false;
            }
            maxSize--;
            if (maxSize == 0 && flag) {
                Map map = new HashMap();
                map.put("key", serialValue);
                map.put("sendNumber", sendNumberTemp.toString().replaceAll("\\$\\{serial\\}", serialValue.toString()));
                list.add(map);
            }
        }
        setAllList(list);
    }

    private void createData(List<Map> list, String sendNumber, Integer i, Integer j) {
        Map map = new HashMap();
        map.put("key", i + "-" + j);
        map.put("sendNumber", sendNumber.replaceAll("\\$\\{year\\}", i.toString()).replaceAll("\\$\\{serial\\}", j.toString()));
        list.add(map);
    }

}
