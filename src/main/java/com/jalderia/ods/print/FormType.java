/*
 * Names the form a PrintTemplate prints, through its formType field.
 */
package com.jalderia.ods.print;

/**
 * 打印模板打印的表单：默认的办理表单，或发文时使用的表单
 */
public enum FormType
{
    def,

    send
}
