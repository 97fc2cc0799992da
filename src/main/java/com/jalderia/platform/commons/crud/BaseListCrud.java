/*
 * Deletes the selected records of a list crud. It works only when the concrete class also
 * implements DeletableCrud; otherwise it throws. Each posted string key is converted to that
 * crud's key type, and the typed array is handed to its removeAll.
 */
package com.jalderia.platform.commons.crud;

import java.lang.reflect.Array;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DataConvert;
import net.cyan.crud.CrudException;
import net.cyan.crud.DeletableCrud;

/**
 * 记录由crud自己在内存中生成的列表：loadList取得记录，用setAllList交给基类排序和分页，
 * 或者用setList直接给出当前页
 */
@Service
public abstract class BaseListCrud<T> extends BaseRecordCrud<T>
{
    /**
     * 删除选中的记录：页面能删除记录时（DeletableCrud）交给它的removeAll，返回删除的条数
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int deleteAll(String[] keys) throws Exception
    {
        if (!(this instanceof DeletableCrud))
            throw new CrudException("records of this page can not be deleted");
        if (keys == null)
            return 0;

        DeletableCrud crud = (DeletableCrud) this;
        // The array is created with the crud's real key type (for example a Long[] when keys are
        // Long), so removeAll gets an array of the declared element type rather than a plain
        // Object[].
        Object[] typed = (Object[]) Array.newInstance(crud.getKeyType(), keys.length);
        for (int i = 0; i < keys.length; i++)
            typed[i] = DataConvert.convertValue(crud.getKeyType(), keys[i]);

        return crud.removeAll(typed);
    }
}
