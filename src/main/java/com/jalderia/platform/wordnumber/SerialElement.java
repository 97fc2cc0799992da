/*
 * Stands for a serial number inside a word-number pattern: it renders the counter's next value
 * padded to length, and it supplies the digit group used to read a value back from a finished
 * number.
 */
package com.jalderia.platform.wordnumber;

import net.cyan.commons.util.StringUtils;

/**
 * 字号中的流水号，格式为{serial}、{serial,位数}、{serial:名称}或{serial:名称,位数}，位数不足时前面补0
 *
 */
public class SerialElement implements WordNumberElement
{
    private final String name;

    private final int length;

    public SerialElement(String name, int length)
    {
        this.name = name;
        this.length = length;
    }

    /**
     * 流水号的名称，名称相同的字号共用一个流水号
     */
    public String getName()
    {
        return name;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * 按位数格式化一个流水号值
     */
    public String format(int value)
    {
        String s = Integer.toString(value);
        // Example: value 7 with length 3 gives 007, while a length of 0 leaves the digits
        // unpadded.
        return length > 0 ? StringUtils.leftPad(s, length, '0') : s;
    }

    /**
     * 流水号下一个要使用的值
     */
    public String getResult(WordNumber wordNumber) throws Exception
    {
        // Only reads the next value, which is 1 for a counter never used, and does not advance it.
        return format(wordNumber.getDao().getSerialValue(wordNumber.getType(), wordNumber.getDeptId(),
                wordNumber.getYear(), name));
    }

    /**
     * Exactly one capturing group, which WordNumber.useSerials relies on when it counts groups.
     */
    public String getRegex()
    {
        return "(\\d+)";
    }
}
