/*
 * Builds and runs an object query over one entity type for a page list, optionally narrowed by a
 * text search and by the subclass's own non-null fields. Both getItems and search go through
 * query. query assembles the select-from text and merges the caller's condition with conditions
 * generated reflectively from subclass fields. It then appends the accumulated order-by clauses
 * and hands the text and parameter map to the DAO. The entity type and the DAO are each resolved
 * once and cached on the instance.
 */
package com.jalderia.platform.commons.components;

import com.jalderia.platform.commons.CommonDao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.components.PageListModel;
import net.cyan.arachne.components.SearchablePageListModel;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.Provider;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 一个实体类的记录构成的列表模型，可按文本字段搜索。
 * 子类中声明的属性值不为空时作为查询条件：数组或集合为in条件，其他为等于条件。
 * <p/>
 * 继承这个类时，要在类型参数中传递实体类和主键的类型，不能用类型变量。
 */
public abstract class EntityPageListModel<T, K> implements PageListModel<T>, SearchablePageListModel<T>
{
    /**
     * Injected statically and shared by every instance; getCommonDao reads it lazily on first use
     * and keeps the DAO per model.
     */
    @Inject
    private static Provider<CommonDao> commonDaoProvider;

    private CommonDao commonDao;

    private Class<T> entityType;

    private final List<String> orderBys = new ArrayList<String>();

    public EntityPageListModel()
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
        if (entityType == null)
            entityType = (Class<T>) BeanUtils.toClass(
                    BeanUtils.getRealType(EntityPageListModel.class, "T", getClass()));
        return entityType;
    }

    /**
     * 增加一个排序字段，按加入的顺序排序
     */
    public void addOrderBy(String orderBy)
    {
        // Entries are joined with commas verbatim, so each must be a valid order-by fragment such
        // as "name desc".
        orderBys.add(orderBy);
    }

    /**
     * 显示和搜索用的文本字段，为null时显示记录的toString，且不能搜索
     */
    protected String getTextField() throws Exception
    {
        return null;
    }

    /**
     * 搜索条件，参数text为搜索内容
     */
    protected String getSearchCondition() throws Exception
    {
        String textField = getTextField();
        // search fills the ?text placeholder with the text wrapped in '%', so this is a substring
        // match.
        return textField == null ? null : textField + " like ?text";
    }

    private String getAlias() throws Exception
    {
        // The lowercase simple class name serves as the query alias; for example, an entity class
        // DeptInfo is queried as "deptinfo".
        return getEntityType().getSimpleName().toLowerCase();
    }

    /**
     * 子类属性构成的条件，属性值放入参数
     */
    private String getFieldConditions(Map<String, Object> params) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        // Walks from the concrete class up to, but not including, this base class, so the base
        // class's own fields never become conditions.
        for (Class<?> c = getClass(); c != null && c != EntityPageListModel.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                // Static and synthetic fields are skipped; any other declared field, private ones
                // included, is read reflectively.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                    continue;

                field.setAccessible(true);
                Object value = field.get(this);
                if (value == null)
                    continue;

                String name = field.getName();
                if (builder.length() > 0)
                    builder.append(" and ");

                // Arrays and collections become "name in :name" and anything else becomes
                // "name=:name". The field name serves both as the entity property and as the
                // parameter key. For example, a field deptId holding 5 yields "deptId=:deptId"
                // with deptId=5 in params.
                if (value.getClass().isArray() || value instanceof Collection)
                    builder.append(name).append(" in :").append(name);
                else
                    builder.append(name).append("=:").append(name);

                params.put(name, value);
            }
        }

        return builder.toString();
    }

    private List<T> query(String condition, Map<String, Object> params) throws Exception
    {
        String alias = getAlias();
        StringBuilder builder = new StringBuilder("select ").append(alias).append(" from ")
                .append(CrudBeanUtils.getClassWord(getEntityType())).append(' ').append(alias);

        String fieldConditions = getFieldConditions(params);
        // The caller's condition is parenthesised before field conditions are joined with and, so
        // an "or" inside it cannot widen the result.
        if (condition != null && !fieldConditions.isEmpty())
            condition = "(" + condition + ") and " + fieldConditions;
        else if (condition == null && !fieldConditions.isEmpty())
            condition = fieldConditions;

        if (condition != null)
            builder.append(" where ").append(condition);

        if (!orderBys.isEmpty())
            builder.append(" order by ").append(String.join(",", orderBys));

        return getCommonDao().oqlQuery(builder.toString(), params);
    }

    public Collection<T> getItems() throws Exception
    {
        return query(null, new HashMap<String, Object>());
    }

    public boolean isSearchable() throws Exception
    {
        return getSearchCondition() != null;
    }

    public Collection<T> search(String text) throws Exception
    {
        String condition = getSearchCondition();
        // A null return signals that the model has no searchable text field.
        if (condition == null)
            return null;

        Map<String, Object> params = new HashMap<String, Object>();
        // For example, "abc" becomes "%abc%"; a null text would become "%null%".
        params.put("text", '%' + text + '%');
        return query(condition, params);
    }

    public String getId(T item) throws Exception
    {
        // The key comes from the persistence dialect with no explicit key type, and a null key
        // gives a null id.
        Object key = CrudConfig.getPersistenceDialect().getKey(item, null);
        return key == null ? null : key.toString();
    }

    public String toString(T item) throws Exception
    {
        String textField = getTextField();
        // Without a text field, the item itself is turned into text with toString; a null value
        // renders as an empty string.
        Object value = textField == null ? item : BeanUtils.getValue(item, textField);
        return value == null ? "" : value.toString();
    }
}
