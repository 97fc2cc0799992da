/*
 * Loads a two-level tree from persistent entities through a lazily obtained CommonDao. The root's
 * children are all N1 rows from an OQL query ordered by getOrderId1, and each N1's children are
 * the N2 rows whose catalog key field equals that parent's key. String node ids are converted to
 * the key type the persistence dialect reports before lookup. Key types, aliases, the catalog key
 * and the search query are computed on first use and cached per instance. Search is enabled only
 * when a subclass supplies a text field, and getParent maps an N2 back to its N1 through the
 * catalog key value.
 */
package com.jalderia.platform.commons.components;

import com.jalderia.platform.commons.CommonDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.components.SearchablePageTreeModel;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Provider;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 两级树形模型，通常第一级对应一个分类实体，第二级对应第一级下属的项目。
 * 这两级可以是同一个实体类，也可以是不同的实体类。
 * <p/>
 * 继承这个类时，要在类型参数中传递两个实体类的类型，这两个类型可以是同一个实体类型，但是不能用类型变量。
 */
public abstract class DoubleEntityPageTreeModel<N1, N2> extends DoubleLevelPageTreeModel<N1, N2>
        implements SearchablePageTreeModel<Object>
{
    /**
     * Static and injected, so one provider is shared by all instances; getCommonDao reads it only
     * on first use.
     */
    @Inject
    private static Provider<CommonDao> commonDaoProvider;

    private CommonDao commonDao;

    private Class keyType1;

    private Class keyType2;

    protected String alias1;

    protected String alias2;

    protected String catalogKey;

    public DoubleEntityPageTreeModel()
    {
    }

    /**
     * The DAO is cached in the instance after the first provider call, so later calls reuse the
     * same object.
     */
    protected CommonDao getCommonDao() throws Exception
    {
        if(commonDao == null)
            commonDao = commonDaoProvider.get();
        return commonDao;
    }

    /**
     * Used to turn the string ids handed back by the tree into typed primary keys before lookup.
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

    /**
     * Defaults to the lowercased simple class name, e.g. a class named Dept gives "dept", which
     * becomes the alias in the generated OQL; a subclass may preset the field instead.
     */
    protected String getAlias1() throws Exception
    {
        if(alias1 == null)
            alias1 = getNodeType1().getSimpleName().toLowerCase();

        return alias1;
    }

    protected String getAlias2() throws Exception
    {
        if(alias2 == null)
            alias2 = getNodeType2().getSimpleName().toLowerCase();

        return alias2;
    }

    /**
     * Both levels sort on a property named orderId unless overridden, so the entities need that
     * property or the queries cannot run.
     */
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
        // Only the first key field is taken, so a composite N1 key maps to its first component. N2
        // must have a property with the same name, because both the item query and getCatalogId
        // read it.
        if(catalogKey == null)
        {
            List<String> fields =
                    CrudConfig.getPersistenceDialect().getKeyFields(getNodeType1());
            catalogKey = fields.get(0);
        }

        return catalogKey;
    }

    /**
     * Takes an already typed key; getParent uses it with the catalog key value read from an N2
     * bean.
     */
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

    protected String getCatalogsQueryString() throws Exception
    {
        String alias = getAlias1();
        // For alias "dept" this yields "select dept from <class word> dept order by orderId".
        return "select " + alias + " from " + CrudBeanUtils.getClassWord(getNodeType1()) + " "
                + alias + " order by " + getOrderId1();
    }

    protected List<N1> loadCatalogs() throws Exception
    {
        return getCommonDao().oqlQuery(getCatalogsQueryString());
    }

    protected String getItemsQueryString() throws Exception
    {
        String alias = getAlias2();
        // Positional parameter :1 is bound by loadItems to the parent catalog's key value.
        return "select " + alias + " from " + CrudBeanUtils.getClassWord(getNodeType2()) + " "
                + alias + " where " + getCatalogKey() + "=:1 order by " + getOrderId2();
    }

    protected List<N2> loadItems(N1 parent) throws Exception
    {
        // getKey(parent, null) extracts the N1 primary key that is bound to :1 in the item query.
        return getCommonDao().oqlQuery(getItemsQueryString(),
                CrudConfig.getPersistenceDialect().getKey(parent, null));
    }

    protected String getTextField() throws Exception
    {
        return null;
    }

    /**
     * The condition uses the named parameter :text, which search binds to a contains pattern.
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
     * Cached only once it is non-null, so when no condition exists it is recomputed on every call.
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
            // For text "ab", :text becomes "%ab%" (contains) and :text1 becomes "ab%" (prefix);
            // the default condition uses only :text, but an overridden getSearchCondition may
            // refer to :text1.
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

    /**
     * N1 nodes sit directly under the string root, N2 nodes are fetched through their catalog key,
     * and anything else, including the root, has no parent.
     */
    public Object getParent(Object o) throws Exception
    {
        if(getNodeType1().isInstance(o))
            return "root";

        if(getNodeType2().isInstance(o))
            return getNode10(getCatalogId((N2)o));

        return null;
    }
}
