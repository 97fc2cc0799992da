/*
 * Names the two kinds of form: the default one and the one used when sending.
 */
package com.jalderia.platform.form;

/**
 * 表单的类型：默认的办理表单，或发文时使用的表单
 */
public enum FormType
{
    def,

    send
}
