package com.jalderia.platform.wordnumber;

/**
 * 字号格式中的一个部分：文字、年度或流水号
 *
 */
public interface WordNumberElement
{
    /**
     * 这个部分在字号中的文字
     *
     * @param wordNumber 所在的字号
     * @return 文字
     * @throws Exception 读取流水号时的错误
     */
    public String getResult(WordNumber wordNumber) throws Exception;

    /**
     * 从字号中解析这个部分的正则表达式
     */
    public String getRegex();
}
