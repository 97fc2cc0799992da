/*
 * Lists the three checks run on a document (word count, sensitive words and command words), stored
 * as 0, 1 and 2, with toString returning the display label.
 */
package com.jalderia.ods.formalism.entity;

import net.cyan.thunwind.annotation.EnumValue;

public enum DocumentCheckType {
    @EnumValue("0")
    WordCount("文件字数检测"),
    @EnumValue("1")
    SensitiveWord("敏感词检测"),
    @EnumValue("2")
    CommandWord("指令性检测");

    private final String linkName;

    DocumentCheckType(String linkName) {
        this.linkName = linkName;
    }

    public String toString(){
        return linkName;
    }
}
