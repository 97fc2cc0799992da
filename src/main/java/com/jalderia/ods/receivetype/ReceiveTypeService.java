/*
 * Hands out and registers receive serial numbers. Counters live in WordNumberDao under type "od",
 * keyed by department, current year and a serial name. That name is either the type's configured
 * name, so several types can share one counter, or "receivetype_" plus the type id. getSerial
 * reads, formats and advances the counter under a JVM-wide lock, then writes a ReceiveSerialLog
 * row. useSerialValue parses a hand-entered serial back to its number through the same format and
 * moves the counter past it. format and parse must stay in step, or hand-entered serials stop
 * reaching the counter.
 */
package com.jalderia.ods.receivetype;

import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.wordnumber.WordNumberDao;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 收文编号：按收文类别的编号格式取下一个编号，登记编号的使用
 */
public class ReceiveTypeService
{
    /**
     * 收文编号的流水号与发文字号一样保存在od类型的流水号中
     */
    private static final String SERIAL_TYPE = "od";

    /**
     * These are the placeholders in a type's serial format; a type with no format uses just
     * {serial}.
     */
    private static final String YEAR = "{year}";

    private static final String SERIAL = "{serial}";

    /**
     * The lock is static, so every instance in the JVM shares one lock around the
     * read-format-write of a counter.
     */
    private static final Object SERIAL_LOCK = new Object();

    @Inject
    private ReceiveTypeDao dao;

    @Inject
    private WordNumberDao wordNumberDao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public ReceiveTypeDao getDao()
    {
        return dao;
    }

    /**
     * 流水号的名称，没有设置时每个类别使用自己的流水号
     */
    protected String getSerialName(ReceiveType receiveType)
    {
        // Example: a type with id 12 and no serial name counts under "receivetype_12".
        if (!StringUtils.isEmpty(receiveType.getSerialName()))
            return receiveType.getSerialName();

        return "receivetype_" + receiveType.getReceiveTypeId();
    }

    /**
     * 按编号格式生成编号文字
     */
    protected String format(ReceiveType receiveType, int year, int value)
    {
        // The number is left-padded with zeros up to serialLength, and a longer number is never
        // cut. Example: value 7 with length 3 gives "007", while value 1234 with length 3 stays
        // "1234".
        String serial = Integer.toString(value);
        Integer length = receiveType.getSerialLength();
        if (length != null)
        {
            StringBuilder builder = new StringBuilder();
            for (int i = serial.length(); i < length; i++)
                builder.append('0');
            serial = builder.append(serial).toString();
        }

        String format = receiveType.getSerialFormat();
        if (StringUtils.isEmpty(format))
            format = SERIAL;

        // Every occurrence of each placeholder is replaced, the year first, then the padded
        // serial.
        return format.replace(YEAR, Integer.toString(year)).replace(SERIAL, serial);
    }

    /**
     * 从编号文字中解析出流水号，不符合编号格式时返回null
     */
    protected Integer parse(ReceiveType receiveType, String serial)
    {
        if (serial == null)
            return null;

        String format = receiveType.getSerialFormat();
        if (StringUtils.isEmpty(format))
            format = SERIAL;

        // Turns the format into a regex: literal text is quoted, {year} becomes exactly four
        // digits, and {serial} becomes a captured digit run. Example: "A-{year}-{serial}" gives a
        // quoted "A-", then \d{4}, a quoted "-", then (\d+).
        StringBuilder regex = new StringBuilder();
        int index = 0;
        while (index < format.length())
        {
            int year = format.indexOf(YEAR, index);
            int value = format.indexOf(SERIAL, index);
            // This takes whichever placeholder comes first from index; indexOf gives -1 when one
            // is absent.
            int next = year < 0 ? value : value < 0 ? year : Math.min(year, value);
            if (next < 0)
            {
                regex.append(Pattern.quote(format.substring(index)));
                break;
            }

            if (next > index)
                regex.append(Pattern.quote(format.substring(index, next)));

            if (next == year)
            {
                regex.append("\\d{4}");
                index = next + YEAR.length();
            }
            else
            {
                regex.append("(\\d+)");
                index = next + SERIAL.length();
            }
        }

        Matcher matcher = Pattern.compile(regex.toString()).matcher(serial.trim());
        // The whole trimmed text must match. Only the first {serial} is read, and a format without
        // {serial} has no group, so the result is null. A digit run beyond int range makes
        // Integer.valueOf throw NumberFormatException.
        if (matcher.matches() && matcher.groupCount() > 0)
            return Integer.valueOf(matcher.group(1));

        return null;
    }

    /**
     * 为收文取类别的下一个编号，并把流水号向后移一位
     *
     * @param receiveType 收文类别
     * @param deptId      收文部门
     * @return 编号文字
     * @throws Exception 读写流水号出错
     */
    @Transactional(mode = TransactionMode.not_supported)
    public String getSerial(ReceiveType receiveType, Integer deptId) throws Exception
    {
        int year = DateUtils.getYear();
        String serialName = getSerialName(receiveType);

        String serial;
        synchronized (SERIAL_LOCK)
        {
            Integer value = wordNumberDao.getSerialValue(SERIAL_TYPE, deptId, year, serialName);
            // A missing or non-positive stored value starts numbering at 1. The stored value is
            // the next number to hand out: issuing 5 stores 6.
            if (value == null || value < 1)
                value = 1;

            serial = format(receiveType, year, value);

            // The counter is advanced before the lock is released, so the next caller reads the
            // new value.
            wordNumberDao.setSerialValue(SERIAL_TYPE, deptId, year, serialName, value + 1, getUserId(),
                    "收文编号" + serial);
        }

        // The log is written outside the lock, with no title or receive id.
        log(serial, receiveType.getReceiveTypeId(), deptId, null, null);

        return serial;
    }

    /**
     * 登记一个已使用的收文编号，如手工登记的编号。编号的流水号不小于类别当前的流水号时，
     * 类别的流水号移到它的后面，以免再次被取到
     *
     * @param serial        编号文字
     * @param receiveTypeId 收文类别
     * @param deptId        收文部门
     * @param title         文件标题，可以为空
     * @throws Exception 读写流水号出错
     */
    public void useSerialValue(String serial, Integer receiveTypeId, Integer deptId, String title) throws Exception
    {
        // For an empty serial or an unknown type id, nothing is recorded, not even a log row.
        if (StringUtils.isEmpty(serial))
            return;

        ReceiveType receiveType = dao.getReceiveType(receiveTypeId);
        if (receiveType == null)
            return;

        Integer value = parse(receiveType, serial);
        if (value != null)
        {
            int year = DateUtils.getYear();
            String serialName = getSerialName(receiveType);
            // The counter is moved to the parsed value plus one. If that changes no rows and no
            // counter exists yet for this year and name, the counter is created instead. Example:
            // hand entry "007" parses to 7, and a new counter starts at 8.
            if (wordNumberDao.moveSerialValue(SERIAL_TYPE, deptId, year, serialName, value + 1, getUserId(),
                    "收文编号" + serial, new Date()) == 0
                    && wordNumberDao.getSerial(SERIAL_TYPE, deptId, year, serialName) == null)
            {
                wordNumberDao.setSerialValue(SERIAL_TYPE, deptId, year, serialName, value + 1, getUserId(),
                        "收文编号" + serial);
            }
        }

        // The log is written even when the text did not parse, but only once per department, type
        // and serial.
        if (dao.getReceiveSerialLog(deptId, receiveTypeId, serial) == null)
            log(serial, receiveTypeId, deptId, title, null);
    }

    private void log(String serial, Integer receiveTypeId, Integer deptId, String title, Long receiveId)
            throws Exception
    {
        ReceiveSerialLog log = new ReceiveSerialLog();
        log.setSerial(serial);
        log.setReceiveTypeId(receiveTypeId);
        log.setDeptId(deptId);
        log.setTitle(title);
        log.setReceiveId(receiveId);
        log.setUseTime(new Date());
        // Without login info, the user id and name in the log stay null.
        if (userOnlineInfo != null)
        {
            log.setUserId(userOnlineInfo.getUserId());
            log.setUserName(userOnlineInfo.getUserName());
        }

        dao.add(log);
    }

    private Integer getUserId()
    {
        return userOnlineInfo == null ? null : userOnlineInfo.getUserId();
    }
}
