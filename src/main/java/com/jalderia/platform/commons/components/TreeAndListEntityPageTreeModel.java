/*
 * Builds a tree whose upper part is a hierarchy of N1 catalogs read from each catalog's children
 * property, with N2 items listed under catalogs that have no child catalogs. The root catalog is
 * loaded by the key from getRootCatalogKey, or created, saved and reloaded when missing, and then
 * cached. Items come from an OQL query on the catalog key, and search is enabled only when a
 * subclass supplies a text field. getParent walks upward through the N1 parent key field, or for
 * items through the catalog key. Key types, property accessors and field names come from the
 * persistence dialect once and are cached.
 */
package com.jalderia.platform.commons.components;

import com.jalderia.platform.commons.CommonDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.components.SearchablePageTreeModel;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.Provider;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.CrudException;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 两级树形模型，通常第一级对应一个分类实体，第二级对应第一级下属的项目。
 * 这两级可以是同一个实体类，也可以是不同的实体类。
 * <p/>
 * 继承这个类时，要在类型参数中传递两个实体类的类型，这两个类型可以是同一个实体类型，但是不能用类型变量。
 */
public abstract class TreeAndListEntityPageTreeModel<N1, N2> extends TreeAndListPageTreeModel<N1, N2>
        implements SearchablePageTreeModel<Object>
{
    /**
     * Static and injected, so one provider is shared by all instances and read only on the first
     * getCommonDao call.
     */
    @Inject
    private static Provider<CommonDao> commonDaoProvider;

    private CommonDao commonDao;

    private Class keyType1;

    private Class keyType2;

    protected String alias2;

    protected String catalogKey;


    protected CommonDao getCommonDao() throws Exception
    {
        if(commonDao == null)
            commonDao = commonDaoProvider.get();
        return commonDao;
    }

    /**
     * Converts the text after the "c" prefix of a node id into the N1 key type before lookup.
     */
    protected Class getKeyType1() throws Exception
    {
        if(keyType1 == null)
            keyType1 = CrudConfig.getPersistenceDialect().getKeyType(getNodeType1());

        return keyType1;
    }

    protected Class getKeyType2() throws Exception
    {
        if(keyType2 == null)
            keyType2 = CrudConfig.getPersistenceDialect().getKeyType(getNodeType2());

        return keyType2;
    }

    protected String getAlias2() throws Exception
    {
        if(alias2 == null)
            alias2 = getNodeType2().getSimpleName().toLowerCase();

        return alias2;
    }

    private PropertyInfo childrenPropertyInfo;

    /**
     * Asks the dialect which N1 field holds the child catalogs and caches its accessor, which
     * loadChildCatalogs reads on every expansion.
     */
    protected PropertyInfo getChildrenPropertyInfo() throws Exception
    {
        if(childrenPropertyInfo == null)
        {
            Class<N1> entityType = getNodeType1();
            String field = CrudConfig.getPersistenceDialect().getChildrenField(entityType);
            childrenPropertyInfo = BeanUtils.getProperty(entityType, field);
        }

        return childrenPropertyInfo;
    }

    protected String getOrderId1() throws Exception
    {
        return "orderId";
    }

    protected String getOrderId2() throws Exception
    {
        return "orderId";
    }

    /**
     * 获取在N2中保存的级联字段，即N1的第一个主键字段
     *
     * @return 级联字段
     */
    protected String getCatalogKey() throws Exception
    {
        // Only the first N1 key field is used, and N2 must have a property of the same name
        // because the item query and getCatalogId both read it.
        if(catalogKey == null)
        {
            List<String> fields =
                    CrudConfig.getPersistenceDialect().getKeyFields(getNodeType1());
            catalogKey = fields.get(0);
        }

        return catalogKey;
    }

    public N1 getNode10(Object id) throws Exception
    {
        return (N1)getCommonDao().get(getNodeType1(), id);
    }

    public N1 getNode1(String id) throws Exception
    {
        return getNode10(DataConvert.convertValue(getKeyType1(), id));
    }

    protected N2 getNode2(String id) throws Exception
    {
        return (N2)getCommonDao().get(getNodeType2(), DataConvert.convertValue(getKeyType2(), id));
    }

    /**
     * getRootCatalog loads the root with exactly this value, so it must already have the N1 key
     * type.
     */
    protected abstract Object getRootCatalogKey() throws Exception;

    /**
     * Returning null means a missing root is not created and getRootCatalog returns null.
     */
    protected N1 createRootCatalog() throws Exception
    {
        return null;
    }

    private N1 root;

    /**
     * The first call loads by key; if nothing is found, the created root is saved and then
     * reloaded by the same key, so the cached value is the persisted instance. If that reload
     * still finds nothing, the field stays null and the next call tries again.
     */
    public N1 getRootCatalog() throws Exception
    {
        if(root == null)
        {
            Object rootKey = getRootCatalogKey();
            root = (N1)getCommonDao().load(getNodeType1(), rootKey);
            if(root == null)
            {
                // This local variable shadows the field; the field is set only by the reload after
                // saving.
                N1 root = createRootCatalog();
                if(root != null)
                {
                    getCommonDao().save(root);

                    this.root = (N1)getCommonDao().load(getNodeType1(), rootKey);
                }
            }
        }

        return root;
    }

    /**
     * Children come from the entity's children property rather than from a query, so their order
     * follows that collection, and filter then removes unwanted nodes.
     */
    protected List<N1> loadChildCatalogs(N1 parent) throws Exception
    {
        List<N1> children = (List)getChildrenPropertyInfo().get(parent);
        return CollectionUtils.filter(children, this::filter);
    }

    /**
     * Returning false hides that catalog from the loaded children; the default keeps all of them.
     */
    protected boolean filter(N1 node) throws Exception
    {
        return true;
    }

    protected String getItemsQueryString() throws Exception
    {
        String alias = getAlias2();
        // For alias "item" and catalog key "id" this yields "select item from <class word> item
        // where id=:1 order by orderId".
        return "select " + alias + " from " + CrudBeanUtils.getClassWord(getNodeType2()) + " "
                + alias + " where " + getCatalogKey() + "=:1 order by " + getOrderId2();
    }

    protected List<N2> loadItems(N1 parent) throws Exception
    {
        // getKey(parent, null) extracts the parent catalog's key, which is bound to :1.
        return getCommonDao().oqlQuery(getItemsQueryString(),
                CrudConfig.getPersistenceDialect().getKey(parent, null));
    }

    protected String getTextField() throws Exception
    {
        return null;
    }

    /**
     * Uses the named parameter :text, which search binds as a contains pattern such as "%ab%".
     */
    protected String getSearchCondition() throws Exception
    {
        String textField = getTextField();
        if(textField != null)
            return textField + " like :text";
        else
            return null;
    }

    private String searchQueryString;

    /**
     * Cached only once it is non-null; while no condition exists it is rebuilt on every call.
     */
    protected String getSearchQueryString() throws Exception
    {
        if(searchQueryString == null)
        {
            String condition = getSearchCondition();
            if(condition != null)
            {
                String alias = getAlias2();
                searchQueryString = "select " + alias + " from " + CrudBeanUtils.getClassWord(getNodeType2()) + " "
                        + alias + " where " + condition;
            }
        }

        return searchQueryString;
    }

    public boolean isSearchable() throws Exception
    {
        return getSearchQueryString() != null;
    }

    /**
     * 搜索满足条件的记录
     *
     * @param text 搜索条件
     * @return 符合条件的结果
     * @throws Exception 异常
     */
    public Collection<Object> search(String text) throws Exception
    {
        String queryString = getSearchQueryString();
        if(queryString != null)
        {
            Map<String, String> map = new HashMap<String, String>(2);
            // For text "ab", :text is "%ab%" and :text1 is "ab%"; only overridden conditions can
            // use the prefix form.
            map.put("text", '%' + text + '%');
            map.put("text1", text + '%');
            return getCommonDao().oqlQuery(queryString, map);
        }
        else
            return null;
    }

    protected Object getCatalogId(N2 o) throws Exception
    {
        return BeanUtils.getValue(o, getCatalogKey());
    }

    private String parentField;

    /**
     * Throws CrudException when the dialect reports no parent key field, so a subclass whose
     * entity lacks one must override this method.
     */
    protected String getParentField() throws Exception
    {
        if(parentField == null)
        {
            Class entityType = getNodeType1();
            parentField = CrudConfig.getPersistenceDialect().getParentKeyField(entityType);
            if(parentField == null)
                throw new CrudException("cannot find the parent key field for "
                        + BeanUtils.getClassName(entityType) + ",please override getParentField");
        }

        return parentField;
    }

    protected Object getParentKey(N1 entity) throws Exception
    {
        return BeanUtils.getValue(entity, getParentField());
    }

    /**
     * A catalog whose parent key is null, such as the top catalog, has no parent. Items resolve to
     * their catalog through the catalog key, and other objects return null.
     */
    public Object getParent(Object o) throws Exception
    {
        if(getNodeType1().isInstance(o))
        {
            Object parentKey = getParentKey((N1)o);
            if(parentKey == null)
                return null;

            return getCommonDao().get(getNodeType1(), parentKey);
        }

        if(getNodeType2().isInstance(o))
            return getNode10(getCatalogId((N2)o));

        return null;
    }
}
