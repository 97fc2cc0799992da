package com.jalderia.ods.bak;

/**
 * Kinds of content a department backup can cover.
 */
public enum OdDeptBakContent
{
   LIST,//目录
   FORM,//表单
   TEXT,//正文
   ATTACHMENT,//附件
   DRAFT,//草稿
}
