/*
 * Abstract DAO whose methods take their behaviour from annotations: loading a form by key, finding
 * the newest published version for an ieFormId, reading the highest version number, and flagging a
 * form as used.
 */
package com.jalderia.platform.form3;

import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class Form3Dao extends GeneralDao
{
    @LoadByKey
    public abstract Form3Info getFormInfo(Integer formId) throws Exception;

    /**
     * Picks the published row with the largest version for the given ieFormId.
     */
    @OQL("select f from Form3Info f where ieFormId=:1 and published=1 order by version desc limit 1")
    public abstract Form3Info getLastForm(Integer formId) throws Exception;

    /**
     * Rows with a null version are excluded from the max.
     */
    @OQL("select max(version) from Form3Info where ieFormId=:1 and version is not null")
    public abstract Integer getMaxVersion(Integer formId) throws Exception;

    /**
     * The used=0 condition means a call on an already-used form matches no row and changes
     * nothing.
     */
    @OQLUpdate("update Form3Info set used=1 where formId=:1 and used=0")
    @Transactional(mode = TransactionMode.not_supported)
    public abstract void setFormUsed(Integer formId) throws Exception;
}
