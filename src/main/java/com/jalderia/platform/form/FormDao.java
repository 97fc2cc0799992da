package com.jalderia.platform.form;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 表单定义的存储
 */
public abstract class FormDao extends GeneralDao
{
    /**
     * The id of the newest published version of a form.
     */
    @OQL("select max(formId) from FormInfo where ieFormId=:1 and published=1")
    public abstract Integer getLastFormId(Integer ieFormId) throws Exception;
}
