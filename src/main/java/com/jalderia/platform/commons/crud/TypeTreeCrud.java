/*
 * Tree crud for type-category data that fixes the node name field to typeName.
 */
package com.jalderia.platform.commons.crud;

import net.cyan.arachne.annotation.Service;

/**
 * 与{@link SimpleTreeCrud}的区别是该类以类型树的方式来显示，主要用于数据分类
 *
 */
@Service
public abstract class TypeTreeCrud<T extends TreeTypeEntity> extends SimpleTreeCrud<T>
{
    public TypeTreeCrud()
    {
        super("typeName", "类型名称");
    }
}
