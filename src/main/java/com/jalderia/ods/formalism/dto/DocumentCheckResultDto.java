/*
 * Collects the outcome of checking one document: a count of failing items, a flag for a word-count
 * limit prompt, and separate item lists for the word-count, sensitive-word and command-word
 * checks. It only holds data; nothing here keeps total in step with the lists, so the code that
 * fills the object has to set it.
 */
package com.jalderia.ods.formalism.dto;

import java.util.List;

/**
 * 文档审核结果 dto
 */
public class DocumentCheckResultDto{

    /**
     * 是否有字数限制提示
     */
    private Boolean limitPrompt;
    /**
     * 不合法项数
     */
    private Integer total;
    /**
     * 字数检查所有项
     */
    private List<DocumentCheckItemDto> wordCountCheckItemList;
    /**
     * 敏感词检查所有项
     */
    private List<DocumentCheckItemDto> sensitiveWordCheckItemList;
    /**
     * 指令性词汇检查所有项
     */
    private List<DocumentCheckItemDto> commandWordCheckItemList;

    public Boolean getLimitPrompt() {
        return limitPrompt;
    }

    public void setLimitPrompt(Boolean limitPrompt) {
        this.limitPrompt = limitPrompt;
    }

    public Integer getTotal() {
        return total;
    }

    /**
     * Boxed fields start as null, so an unset total or limitPrompt reads as null, not 0 or false.
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<DocumentCheckItemDto> getWordCountCheckItemList() {
        return wordCountCheckItemList;
    }

    public void setWordCountCheckItemList(List<DocumentCheckItemDto> wordCountCheckItemList) {
        this.wordCountCheckItemList = wordCountCheckItemList;
    }

    public List<DocumentCheckItemDto> getSensitiveWordCheckItemList() {
        return sensitiveWordCheckItemList;
    }

    public void setSensitiveWordCheckItemList(List<DocumentCheckItemDto> sensitiveWordCheckItemList) {
        this.sensitiveWordCheckItemList = sensitiveWordCheckItemList;
    }

    public List<DocumentCheckItemDto> getCommandWordCheckItemList() {
        return commandWordCheckItemList;
    }

    public void setCommandWordCheckItemList(List<DocumentCheckItemDto> commandWordCheckItemList) {
        this.commandWordCheckItemList = commandWordCheckItemList;
    }
}
