package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;

/**
 * 记录由crud自己在内存中生成的列表：loadList取得记录，用setAllList交给基类排序和分页，
 * 或者用setList直接给出当前页
 */
@Service
public abstract class BaseListCrud<T> extends BaseRecordCrud<T>
{
}
