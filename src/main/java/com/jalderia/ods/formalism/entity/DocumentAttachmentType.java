/*
 * Marks a document part as the main text or an attachment, stored as 0 or 1, with toString
 * returning its display label.
 */
package com.jalderia.ods.formalism.entity;

import net.cyan.thunwind.annotation.EnumValue;

public enum DocumentAttachmentType {

    @EnumValue("0")
    Text("正文"),
    @EnumValue("1")
    Attachment("附件");

    private final String linkName;

    DocumentAttachmentType(String linkName) {
        this.linkName = linkName;
    }

    public String toString(){
        return linkName;
    }

}
