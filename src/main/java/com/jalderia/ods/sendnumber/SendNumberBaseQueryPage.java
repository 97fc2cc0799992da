/*
 * Base for list pages that turn one send-number definition into every number it could have
 * produced in a chosen year. getQuerySendNumbers starts a lazy chain: initMatchPattern calls
 * initSameSerialSendNumbers, which calls initSerialElement, which loads the definition through
 * getSendNumber. Each step stores its result in fields and skips the work when that field is
 * already set, so results stay fixed for the life of the page object. The chain finds the
 * definitions in the user's authorized departments that share the queried serial's name. It turns
 * each one into a template with a ${serial} placeholder and expands the templates from the stored
 * maximum serial down to 1.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.wordnumber.Serial;
import com.jalderia.platform.wordnumber.SerialElement;
import com.jalderia.platform.wordnumber.WordNumber;
import com.jalderia.platform.wordnumber.WordNumberDao;
import com.jalderia.platform.wordnumber.WordNumberElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.Null;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.nest.annotation.Inject;

/**
 * 文件编号
 *
 */

public abstract class SendNumberBaseQueryPage extends BaseListCrud<Map> implements KeyBaseCrud<Map, String> {
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    protected SendNumberDao dao;

    @Inject
    protected WordNumberDao wordNumberDao;

    /**
     * 当前用户授权的部门 id
     */
    private Collection<Integer> authDeptIds;

    /**
     * 查询的文件编号
     */
    private Integer sendNumberId;

    /**
     * 部门 ID
     */
    private Integer deptId;

    /**
     * 文件编号定义
     */
    private SendNumber sendNumber;

    /**
     * 文件编号解析后的对象
     */
    protected WordNumber wordNumber;

    /**
     * 流水号元素
     */
    private SerialElement serialElement;


    /**
     * 具有相同流水号定义的发文字号 ID
     */
    protected List<Integer> sendNumberIds;

    /**
     * 具有相同流水号定义的发文字号
     */
    protected List<SendNumber> sameSerialSendNumbers;

    /**
     * 具有相同流水号定义的发文字号解析的文件编号类型
     */
    protected List<WordNumber> sameSerialWordNumbers;

    /**
     * 发文字号模板，流水号部分以 ${serial} 占位
     */
    protected List<String> sendNumberTemps;

    /**
     * 当前最大流水号
     */
    protected Integer serialValue;

    /**
     * 年度
     */
    protected Integer year = DateUtils.getYear();

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getSendNumberId() {
        return sendNumberId;
    }

    public void setSendNumberId(Integer sendNumberId) {
        this.sendNumberId = sendNumberId;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public Class<String> getKeyType() {
        return String.class;
    }

    /**
     * The row key is the "key" entry of each row map; String.valueOf turns a missing entry into
     * the text "null".
     */
    @Override
    public String getKey(Map data) throws Exception {
        return String.valueOf(data.get("key"));
    }

    /**
     * 获取当前用户授权的部门 id
     *
     * @throws Exception 异常
     */
    protected Collection<Integer> getAuthDeptIds() throws Exception {
        // Computed once. When the user holds no "sendNumber_select" grants, this falls back to the
        // page's deptId alone, so the definition query still receives a one-element collection.
        if (authDeptIds == null) {
            authDeptIds = userOnlineInfo.getAuthDeptIds("sendNumber_select");
            if (authDeptIds == null || authDeptIds.isEmpty()) {
                authDeptIds = Collections.singleton(deptId);
            }
        }

        return authDeptIds;

    }

    /**
     * 获取发文字号实体
     *
     * @throws Exception 异常
     */
    protected SendNumber getSendNumber() throws Exception {
        // Loaded only when sendNumberId is set, otherwise null is returned, so sendNumberId must
        // be set before initSerialElement runs.
        if (sendNumber == null && !Null.isNull(sendNumberId)) {
            sendNumber = dao.getSendNumber(sendNumberId);
        }

        return sendNumber;

    }

    /**
     * 生成流水号元素类
     *
     * @throws Exception 异常
     */
    protected void initSerialElement() throws Exception {
        // The time is set to the start of the selected year so that year-dependent elements render
        // for that year. Only the first serial element is kept; if there is none, serialElement
        // stays null and the parse repeats on every call.
        if (serialElement == null) {
            wordNumber = new WordNumber(getSendNumber().getSendNumber());
            wordNumber.setTime(DateUtils.getYearStart(year));
            for (WordNumberElement element : wordNumber.getElements()) {
                if (element instanceof SerialElement) {
                    serialElement = (SerialElement) element;
                    break;
                }
            }
        }
    }

    /**
     * 获取权限范围内所有相同流水号定义的发文字号
     *
     * @throws Exception 异常
     */
    protected void initSameSerialSendNumbers() throws Exception {
        if (sameSerialSendNumbers == null) {
            sameSerialSendNumbers = new ArrayList();
            sameSerialWordNumbers = new ArrayList();
            sendNumberIds = new ArrayList();
            initSerialElement();

            // Same-serial definitions render with the current time in the current year and with
            // the start of the selected year otherwise, so their fixed parts match numbers issued
            // in that year.
            Date date = new Date();
            int currentYear = DateUtils.getYear(date);
            if (year != null && currentYear != year) {
                date = DateUtils.getYearStart(year);
            }

            List<SendNumber> numbers = dao.getSendNumbers(getAuthDeptIds());

            // A definition qualifies when any of its serial elements has the queried serial's
            // name. The break stops at the first match, so each definition is added once and the
            // three lists stay index-aligned.
            for (SendNumber number : numbers) {
                WordNumber wordNumber = new WordNumber(number.getSendNumber());
                wordNumber.setTime(date);
                for (WordNumberElement element1 : wordNumber.getElements()) {
                    if (element1 instanceof SerialElement) {
                        SerialElement element2 = (SerialElement) element1;
                        if (serialElement.getName().equals(element2.getName())) {
                            sendNumberIds.add(number.getSendNumberId());
                            sameSerialSendNumbers.add(number);
                            sameSerialWordNumbers.add(wordNumber);
                            break;
                        }
                    }
                }
            }

        }

    }


    /**
     * 获取所有的相同发文字号定义
     *
     * @throws Exception 异常
     */
    protected void initMatchPattern() throws Exception {
        if (sendNumberTemps == null) {
            sendNumberTemps = new ArrayList();
            initSameSerialSendNumbers();
            for (WordNumber wordNumber : sameSerialWordNumbers) {
                // Serial elements become the ${serial} placeholder and every other element is
                // rendered for its WordNumber; for example, elements rendering "A", serial, "B"
                // give "A${serial}B".
                StringBuilder sendNumberTemp = new StringBuilder();
                for (WordNumberElement element : wordNumber.getElements()) {
                    if (element instanceof SerialElement) {
                        sendNumberTemp.append("${serial}");
                    } else {
                        sendNumberTemp.append(element.getResult(wordNumber));
                    }
                }

                sendNumberTemps.add(sendNumberTemp.toString());
            }
        }
    }

    /**
     * 获取所有相同发文字号定义在year年中所有可能的编号
     *
     * @return 发文编号
     * @throws Exception 异常
     */
    protected List<String> getQuerySendNumbers() throws Exception {
        initMatchPattern();
        List<String> result = new ArrayList<>();
        // The stored counter is looked up by type "od", the page deptId, the year and the serial
        // name; if there is none, the result is empty and serialValue keeps its old value.
        Serial serial = wordNumberDao.getSerial("od", deptId, year, serialElement.getName());
        if (!Null.isNull(serial)) {
            serialValue = serial.getSerialValue();
            // The outer loop counts down and the inner loop walks the templates, so the list comes
            // in blocks of sendNumberTemps.size() per serial value. With serialValue 2 and
            // templates T1 and T2 the order is T1(2), T2(2), T1(1), T2(1); a value of 0 yields
            // nothing.
            for (int i = serialValue; i > 0; i--) {
                for (String sendNumberTemp : sendNumberTemps) {
                    String sendNumber = sendNumberTemp.replaceAll("\\$\\{serial\\}", String.valueOf(i));
                    result.add(sendNumber);
                }
            }
        }
        return result;
    }
}
