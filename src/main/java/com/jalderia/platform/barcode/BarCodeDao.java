/*
 * DAO for BarCode records, declared as annotated abstract methods: one loads a record by its key,
 * the others list records whose content or linkContent field equals the given string.
 */
package com.jalderia.platform.barcode;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class BarCodeDao extends GeneralDao
{
    @LoadByKey
    public abstract BarCode getBarCode(Long barCodeId) throws Exception;

    @GetByField("content")
    public abstract List<BarCode> getBarCodeByContent(String content) throws Exception;
    
    @GetByField("linkContent")
    public abstract List<BarCode> getBarCodeByLinkContent(String linkContent) throws Exception;
}
