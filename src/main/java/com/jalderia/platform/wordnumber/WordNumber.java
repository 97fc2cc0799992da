/*
 * Parses a word-number pattern into an ordered list of text, year and serial elements, and uses
 * that list in both directions. Each element renders its part for the current type, department and
 * time, and also supplies a regular expression. useSerials joins those expressions to read the
 * year and serial values back from a number already in use, and then advances the matching
 * counters through WordNumberDao. type and deptId, as set at call time, form part of each
 * counter's key together with year and name.
 */
package com.jalderia.platform.wordnumber;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字号，如发文字号。格式为文字中间夹着{year}（年度）和流水号（{serial}，可带名称和位数：{serial:名称,位数}），
 * 如"某府〔{year}〕{serial:fw}号"。流水号按子系统、部门、年度和名称计数
 *
 */
public class WordNumber
{
    private static final String YEAR = "{year}";

    /**
     * Prefix only, because a serial placeholder may go on with :name and/or ,digits before its
     * closing brace.
     */
    private static final String SERIAL = "{serial";

    /**
     * 字号中的一段文字
     */
    private static class TextElement implements WordNumberElement
    {
        private final String text;

        TextElement(String text)
        {
            this.text = text;
        }

        public String getResult(WordNumber wordNumber)
        {
            return text;
        }

        public String getRegex()
        {
            // Quoted so that characters in the text, such as dots or brackets, match literally and
            // add no capturing groups.
            return Pattern.quote(text);
        }
    }

    /**
     * 字号中的年度
     */
    private static class YearElement implements WordNumberElement
    {
        public String getResult(WordNumber wordNumber)
        {
            return Integer.toString(wordNumber.getYear());
        }

        public String getRegex()
        {
            // Exactly four digits in one capturing group.
            return "(\\d{4})";
        }
    }

    private final String pattern;

    private final List<WordNumberElement> elements;

    private String type;

    private Integer deptId;

    private Date time;

    private WordNumberDao dao;

    public WordNumber(String pattern)
    {
        this.pattern = pattern;
        // Parsed once; the element list stays fixed for the life of the instance.
        this.elements = parse(pattern);
    }

    private static List<WordNumberElement> parse(String pattern)
    {
        List<WordNumberElement> elements = new ArrayList<WordNumberElement>();
        if (pattern == null)
            return elements;

        StringBuilder text = new StringBuilder();
        int index = 0;
        while (index < pattern.length())
        {
            // At each position {year} is checked before anything else.
            if (pattern.startsWith(YEAR, index))
            {
                addText(elements, text);
                elements.add(new YearElement());
                index += YEAR.length();
                continue;
            }

            // First closing brace from here on, which ends a serial placeholder.
            int end = pattern.indexOf('}', index);
            // end > 0 rules out a missing brace, where indexOf returns -1.
            if (pattern.startsWith(SERIAL, index) && end > 0)
            {
                String s = pattern.substring(index + SERIAL.length(), end);
                // Only {serial}, {serial:...} and {serial,...} count; text such as {serialx} falls
                // through and is copied character by character.
                if (s.isEmpty() || s.startsWith(":") || s.startsWith(","))
                {
                    addText(elements, text);

                    String name = null;
                    int length = 0;
                    if (s.startsWith(":"))
                        s = s.substring(1);
                    int p = s.indexOf(',');
                    if (p >= 0)
                    {
                        // Digits after the comma set the padding width; a non-numeric width makes
                        // parseInt throw NumberFormatException.
                        length = Integer.parseInt(s.substring(p + 1).trim());
                        s = s.substring(0, p);
                    }
                    if (!s.trim().isEmpty())
                        name = s.trim();

                    //没有名称时以去掉流水号和年度后的文字为名称
                    if (name == null || name.isEmpty())
                        name = pattern.replaceAll("\\{serial[^}]*\\}", "").replace(YEAR, "");

                    // Example: in A{year}-{serial,3} the placeholder has no name, so the name
                    // becomes the pattern with its placeholders removed, A-, and the width is 3;
                    // {serial:fw,4} gives name fw and width 4 instead.
                    elements.add(new SerialElement(name, length));
                    index = end + 1;
                    continue;
                }
            }

            // Any other character, including an unmatched brace, builds up as literal text until
            // the next placeholder or the end flushes it.
            text.append(pattern.charAt(index++));
        }
        addText(elements, text);

        return elements;
    }

    private static void addText(List<WordNumberElement> elements, StringBuilder text)
    {
        // Empty runs are skipped, so adjacent placeholders produce no empty TextElement.
        if (text.length() > 0)
        {
            elements.add(new TextElement(text.toString()));
            text.setLength(0);
        }
    }

    public String getPattern()
    {
        return pattern;
    }

    public List<WordNumberElement> getElements()
    {
        return elements;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    /**
     * 字号的时间，决定年度，没有设置时为当前时间
     */
    public Date getTime()
    {
        // When unset, a new Date is made on each call, so the year follows the clock.
        return time == null ? new Date() : time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    public int getYear()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTime());
        // Uses the default time zone of Calendar.getInstance.
        return calendar.get(Calendar.YEAR);
    }

    WordNumberDao getDao() throws Exception
    {
        // Looked up on first use and kept for this instance.
        if (dao == null)
            dao = Tools.getBean(WordNumberDao.class);

        return dao;
    }

    /**
     * 登记一个已使用的字号：从字号文字中解析出各个流水号的值，值不小于流水号当前的值时，
     * 流水号移到它的后面。文字不符合格式时不做任何事
     *
     * @param result 已使用的字号文字
     * @throws Exception 读写流水号时的错误
     */
    public void useSerials(String result) throws Exception
    {
        if (result == null)
            return;

        StringBuilder regex = new StringBuilder();
        for (WordNumberElement element : elements)
            regex.append(element.getRegex());

        Matcher matcher = Pattern.compile(regex.toString()).matcher(result.trim());
        // The whole trimmed text must match; otherwise nothing is recorded.
        if (!matcher.matches())
            return;

        //先取年度，流水号按字号中的年度计数
        int year = getYear();
        // Numbers the first year element's group by counting the serial groups before it; text
        // elements add no groups. Example: for text, serial, year the year is group 2.
        int group = 0;
        for (WordNumberElement element : elements)
        {
            if (element instanceof YearElement)
            {
                year = Integer.parseInt(matcher.group(group + 1));
                break;
            }
            if (element instanceof SerialElement)
                group++;
        }

        // Second pass: groups are numbered in element order, so year elements advance the counter
        // too.
        group = 0;
        for (WordNumberElement element : elements)
        {
            if (element instanceof YearElement)
            {
                group++;
            }
            else if (element instanceof SerialElement)
            {
                String name = ((SerialElement) element).getName();
                // Example: for pattern A{year}-{serial,3} and a number ending in -007, value is 7
                // and the counter is moved to 8.
                int value = Integer.parseInt(matcher.group(++group));

                WordNumberDao dao = getDao();
                UserOnlineInfo userOnlineInfo = Tools.getBean(UserOnlineInfo.class);
                Integer userId = userOnlineInfo == null ? null : userOnlineInfo.getUserId();
                // moveSerialValue only raises the counter. A result of 0 means the counter is
                // either already past value or does not exist, and only when it does not exist is
                // it created with value + 1.
                if (dao.moveSerialValue(type, deptId, year, name, value + 1, userId, "使用字号" + result, new Date()) == 0
                        && dao.getSerial(type, deptId, year, name) == null)
                    dao.setSerialValue(type, deptId, year, name, value + 1, userId, "使用字号" + result);
            }
        }
    }
}
