/*
 * Names what a check record was made for (an official document, an uploaded attachment or the main
 * recipient units), stored as 0, 1 or 2, with toString giving the display label.
 */
package com.jalderia.ods.formalism.entity;

import net.cyan.thunwind.annotation.EnumValue;

public enum DocumentCheckRecordType {

    @EnumValue("0")
    OfficeDocument("公文"),
    @EnumValue("1")
    UploadAttachment("上传附件"),
    @EnumValue("2")
    ChargeDept("主送单位");

    private final String linkName;

    DocumentCheckRecordType(String linkName) {
        this.linkName = linkName;
    }

    public String toString(){
        return linkName;
    }

}
