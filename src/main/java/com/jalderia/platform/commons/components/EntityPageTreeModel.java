/*
 * Supplies a page tree over one entity type. The root is loaded by a key the subclass gives, node
 * ids are entity keys rendered as strings, and children come from the property the persistence
 * dialect names as the children field. The entity type, key type, children property and root are
 * each resolved lazily on first use and cached on the instance. Because of this, getId and getNode
 * convert through the same key type.
 */
package com.jalderia.platform.commons.components;

import com.jalderia.platform.commons.CommonDao;

import java.util.List;

import net.cyan.arachne.components.AbstractPageTreeModel;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.Provider;
import net.cyan.crud.CrudConfig;
import net.cyan.nest.annotation.Inject;

/**
 * 一个实体类构成的树形模型，根节点按主键加载，子节点取实体的子节点属性。
 * <p/>
 * 继承这个类时，要在类型参数中传递实体类的类型，不能用类型变量。
 */
public abstract class EntityPageTreeModel<T> extends AbstractPageTreeModel<T>
{
    /**
     * Static provider shared by every instance; each instance caches the DAO it obtains.
     */
    @Inject
    private static Provider<CommonDao> commonDaoProvider;

    private CommonDao commonDao;

    private Class<T> entityType;

    private Class keyType;

    private PropertyInfo childrenPropertyInfo;

    private T root;

    public EntityPageTreeModel()
    {
    }

    protected CommonDao getCommonDao() throws Exception
    {
        if (commonDao == null)
            commonDao = commonDaoProvider.get();
        return commonDao;
    }

    @SuppressWarnings("unchecked")
    protected Class<T> getEntityType() throws Exception
    {
        // The entity type is the type argument bound by the concrete subclass.
        if (entityType == null)
            entityType = (Class<T>) BeanUtils.toClass(
                    BeanUtils.getRealType(EntityPageTreeModel.class, "T", getClass()));
        return entityType;
    }

    protected Class getKeyType() throws Exception
    {
        // The key type is asked from the dialect once; getId and getNode use it to convert keys to
        // and from strings.
        if (keyType == null)
            keyType = CrudConfig.getPersistenceDialect().getKeyType(getEntityType());
        return keyType;
    }

    /**
     * 根节点的主键
     */
    protected abstract Object getRootKey() throws Exception;

    /**
     * 根节点，第一次成功加载后缓存
     */
    @SuppressWarnings("unchecked")
    public T getRoot() throws Exception
    {
        // A null result from load is not cached, so the load is tried again on the next call.
        if (root == null)
            root = (T) getCommonDao().load(getEntityType(), getRootKey());
        return root;
    }

    /**
     * 节点的主键作为节点id，与getNode对应
     */
    public String getId(T node) throws Exception
    {
        return DataConvert.getValueString(CrudConfig.getPersistenceDialect().getKey(node, getKeyType()));
    }

    @SuppressWarnings("unchecked")
    public T getNode(String id) throws Exception
    {
        // The string id is converted to the key type before loading, so a numeric key is looked up
        // by its numeric value rather than by the text.
        return (T) getCommonDao().load(getEntityType(), DataConvert.convertValue(getKeyType(), id));
    }

    protected PropertyInfo getChildrenPropertyInfo() throws Exception
    {
        // Children are read from the property the dialect marks as the entity's children field.
        if (childrenPropertyInfo == null)
        {
            Class<T> type = getEntityType();
            String field = CrudConfig.getPersistenceDialect().getChildrenField(type);
            childrenPropertyInfo = BeanUtils.getProperty(type, field);
        }
        return childrenPropertyInfo;
    }

    @SuppressWarnings("unchecked")
    protected List<T> loadChildren(T parent) throws Exception
    {
        // The children are read directly from the parent entity's property and cast to a list,
        // with no separate query.
        return (List<T>) getChildrenPropertyInfo().get(parent);
    }

    /**
     * 没有子节点的节点是终节点
     */
    public boolean isLeaf(T node) throws Exception
    {
        // A null children property counts the same as an empty list.
        List<T> children = loadChildren(node);
        return children == null || children.isEmpty();
    }
}
