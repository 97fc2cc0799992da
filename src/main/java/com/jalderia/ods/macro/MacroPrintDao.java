/*
 * Adds key-based loaders for a macro instance's print content and for print templates on top of
 * MacroDao.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.print.PrintTemplate;

import net.cyan.thunwind.annotation.LoadByKey;

public abstract class MacroPrintDao extends MacroDao
{
    @LoadByKey
    public abstract MacroPrintContent getPrintContent(Long instanceId, Integer templateId) throws Exception;

    @SuppressWarnings("UnusedDeclaration")
    @LoadByKey
    public abstract PrintTemplate getPrintTemplate(Integer templateId) throws Exception;
}
