/*
 * Shared strings; attachmentType and docType select the highlight page's document source.
 */
package com.jalderia.ods.formalism.constants;

public interface DocumentCheckConstants
{
    String areaName = "云浮市";

    String commandPrompt = "该份公文主送单位";

    String attachmentType = "attach";

    String docType = "docText";

    String checkLimitPrompt = "征求意见";
}
