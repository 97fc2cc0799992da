/*
 * Builds and runs the OQL query for entity E. The query has the form "select alias from entity
 * alias" plus explicit and implicit joins, a where clause from field conditions and
 * getComplexCondition, and an order by from page sorting and the order field. loadList pages
 * through the dao, and toMap supplies the named parameters. Entity and key types are resolved
 * lazily from the generic arguments. The crud also holds the selected keys and the current entity,
 * which subclasses use for show, save and delete.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.CrudException;
import net.cyan.crud.CrudUtils;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.OrderBy;
import net.cyan.crud.ToString;
import net.cyan.crud.util.CrudBeanUtils;
import net.cyan.crud.util.JoinType;

/**
 * 实体的查询crud：按本crud的条件、关联和排序分页查询实体E，K是实体的主键类型
 */
@Service
public abstract class BaseQueryCrud<E, K> extends BaseRecordCrud<E> implements KeyBaseCrud<E, K>, ToString<E>
{
    /**
     * 查询中加入的一个关联
     */
    public static class Join
    {
        /**
         * Either an entity Class, rendered through its class word, or a property path string
         * placed into the from clause as it is.
         */
        private final Object target;

        private final String alias;

        private final String on;

        private final JoinType type;

        public Join(Object target, String alias, String on, JoinType type)
        {
            this.target = target;
            this.alias = alias;
            this.on = on;
            this.type = type;
        }

        /**
         * 关联的实体类或者关联的属性路径
         */
        public Object getTarget()
        {
            return target;
        }

        public String getAlias()
        {
            return alias;
        }

        public String getOn()
        {
            return on;
        }

        public JoinType getType()
        {
            return type;
        }
    }

    private Class<E> entityType;

    private Class<K> keyType;

    private K[] keys;

    private E entity;

    private final List<Join> joins = new ArrayList<Join>();

    private final List<String> forceLoads = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    @NotSerialized
    public Class<E> getEntityType()
    {
        // Resolved once from the first generic argument and then cached.
        if (entityType == null)
            entityType = (Class<E>) getTypeArgument(BaseQueryCrud.class, 0);

        return entityType;
    }

    @SuppressWarnings("unchecked")
    @NotSerialized
    public Class<K> getKeyType()
    {
        if (keyType == null)
        {
            // Taken from the second generic argument; if that cannot be resolved, the persistence
            // dialect is asked for the entity's key type, and a failure there becomes an
            // IllegalStateException.
            keyType = (Class<K>) getTypeArgument(BaseQueryCrud.class, 1);
            if (keyType == null)
            {
                try
                {
                    keyType = (Class<K>) CrudConfig.getPersistenceDialect().getKeyType(getEntityType());
                }
                catch (Exception ex)
                {
                    throw new IllegalStateException("cannot find the key type of " + getClass().getName(), ex);
                }
            }
        }

        return keyType;
    }

    @SuppressWarnings("unchecked")
    public K getKey(E entity) throws Exception
    {
        return (K) CrudConfig.getPersistenceDialect().getKey(entity, getKeyType());
    }

    /**
     * 页面上选中的记录的主键
     */
    public K[] getKeys()
    {
        return keys;
    }

    public void setKeys(K[] keys)
    {
        this.keys = keys;
    }

    /**
     * 按主键取实体，找不到返回null
     */
    public E getEntity(K key) throws Exception
    {
        if (key == null)
            return null;

        //多个主键字段的记录，主键为用"_"连接的各字段的值
        if (key instanceof String && !getEntityType().isInstance(key))
        {
            // A String key is split on the key separator only for entities with more than one key
            // field. The -1 limit keeps trailing empty parts, so each key field still receives a
            // value.
            List<String> keyFields = CrudConfig.getPersistenceDialect().getKeyFields(getEntityType());
            if (keyFields.size() > 1)
                return getCrudDao().get(getEntityType(), (Object[]) ((String) key).split(CrudConfig.KEY_SEPARATOR, -1));
        }

        return getCrudDao().get(getEntityType(), key);
    }

    /**
     * 查询语句中实体的别名，默认是实体类名的小写
     */
    public String getAlias()
    {
        // For example, an entity class Document gives the alias document.
        return getEntityType().getSimpleName().toLowerCase();
    }

    /**
     * 排序字段，有值时列表按此字段排序，新记录按此字段排在最后
     */
    public String getOrderField()
    {
        return null;
    }

    /**
     * 排序字段的值的位数
     */
    public int getOrderFieldLength()
    {
        return 6;
    }

    /**
     * 排在最前或者最后的排序值
     */
    public Integer getOrderValue(boolean last)
    {
        String orderField = getOrderField();
        // Only names made of word characters, $ and dots are placed into the query text; any other
        // name goes straight to the default value.
        if (orderField != null && orderField.matches("[\\w$.]+"))
        {
            try
            {
                String field = orderField.startsWith(getAlias() + ".") ? orderField : getAlias() + "." + orderField;
                Object value = getCrudDao().oqlQueryFirst("select " + (last ? "max(" : "min(") + field + ") from "
                        + CrudBeanUtils.getClassWord(getEntityType()) + " " + getAlias());
                if (value instanceof Number)
                    return ((Number) value).intValue() + (last ? 1 : -1);
            }
            catch (Exception ex)
            {
                //排序字段不能查询时用默认的排序值
            }
        }

        // The default depends only on the configured length and on whether first or last is asked
        // for.
        return CrudUtils.getOrderValue(getOrderFieldLength(), last);
    }

    /**
     * 显示列表时要一并加载的关联属性（列表显示时会读取它们）
     */
    public void addForceLoad(String path)
    {
        // Adding the same path twice has no effect.
        if (!forceLoads.contains(path))
            forceLoads.add(path);
    }

    public List<String> getForceLoads()
    {
        return forceLoads;
    }

    public void join(Class<?> entityType, String alias, String on, JoinType type)
    {
        joins.add(new Join(entityType, alias, on, type));
    }

    public void join(String path, String alias, String on, JoinType type)
    {
        joins.add(new Join(path, alias, on, type));
    }

    public List<Join> getJoins()
    {
        return joins;
    }

    /**
     * 查询结果是否去掉重复记录
     */
    protected boolean isDistinct()
    {
        return false;
    }

    /**
     * 不能由字段表示的复杂条件，用本crud的属性作为命名参数
     */
    protected String getComplexCondition() throws Exception
    {
        return null;
    }

    /**
     * 查询条件，由各部分条件用and连接，没有条件时返回null
     */
    public String createCondition() throws Exception
    {
        return DeptOwnedCrudUtils.and(getFieldConditions().getText(), getComplexCondition());
    }

    /**
     * 由本crud的字段生成的条件（@Like、@Equals、@In、@Lower、@Upper等，以及与实体属性同名的字段）
     */
    protected CrudUtils.Condition getFieldConditions() throws Exception
    {
        List<String> aliases = new ArrayList<String>();
        for (Join join : joins)
            aliases.add(join.getAlias());

        // Join aliases are passed along so that field conditions can refer to joined entities.
        return CrudUtils.getFieldConditions(this, getEntityType(), getAlias(), aliases);
    }

    /**
     * 查询参数：本crud的属性，加上字段条件所用的参数
     */
    @Override
    public Map<String, Object> toMap() throws Exception
    {
        Map<String, Object> map = super.toMap();
        if (getEntityType() != null)
            map.putAll(getFieldConditions().getParameters());
        return map;
    }

    /**
     * 查询的from部分，包括关联
     */
    protected String createFrom() throws Exception
    {
        String alias = getAlias();
        StringBuilder buffer = new StringBuilder("from ");
        buffer.append(CrudBeanUtils.getClassWord(getEntityType())).append(' ').append(alias);

        for (Join join : joins)
        {
            // Any join type other than left is written as an inner join.
            buffer.append(join.getType() == JoinType.left ? " left join " : " inner join ");
            Object target = join.getTarget();
            if (target instanceof Class)
            {
                buffer.append(CrudBeanUtils.getClassWord((Class<?>) target)).append(' ').append(join.getAlias());
            }
            else
            {
                buffer.append(target).append(' ').append(join.getAlias());
            }

            if (join.getOn() != null)
                buffer.append(" on ").append(join.getOn());
        }

        for (String path : getImplicitJoins())
            buffer.append(" left join ").append(alias).append('.').append(path).append(' ').append(path);

        return buffer.toString();
    }

    /**
     * With relations joined (getImplicitJoins) the query has more than one entity, so a bare property of the
     * entity in the condition ("urged = 1", "receipt.sended=1") gets the query's alias; names in quotes, after a
     * dot or colon, and the joined relations are kept.
     */
    protected String qualifyCondition(String condition) throws Exception
    {
        List<String> implicitJoins = getImplicitJoins();
        if (implicitJoins.isEmpty())
            return condition;

        // Splitting on quotes leaves the text outside string literals at the even indices, so only
        // those parts are rewritten.
        String[] parts = condition.split("'", -1);
        // Matches a name that does not follow a word character, dot or colon and is not a function
        // call. For example, with alias doc, "urged = 1 and max(x)" becomes "doc.urged = 1 and
        // max(x)" when urged is a property, while ":urged" and "receipt.sended" stay unchanged.
        java.util.regex.Pattern name = java.util.regex.Pattern.compile("(?<![\\w$.:])([A-Za-z_$][\\w$]*)(?![\\w$]*\\s*\\()");
        for (int i = 0; i < parts.length; i += 2)
        {
            java.util.regex.Matcher m = name.matcher(parts[i]);
            StringBuffer qualified = new StringBuffer();
            while (m.find())
            {
                String word = m.group(1);
                boolean property = !implicitJoins.contains(word) && !word.equals(getAlias())
                        && net.cyan.commons.util.BeanUtils.getProperty(getEntityType(), word) != null;
                m.appendReplacement(qualified, java.util.regex.Matcher.quoteReplacement(
                        property ? getAlias() + "." + word : word));
            }
            m.appendTail(qualified);
            parts[i] = qualified.toString();
        }

        return String.join("'", parts);
    }

    /**
     * The to-one relations of the entity that the conditions or the order name without the alias (like
     * "receiptReply.replied is null"): they are joined left under their own name, so a record without the related
     * one is still found (such conditions test for the missing one).
     */
    private List<String> getImplicitJoins() throws Exception
    {
        List<String> paths = new ArrayList<String>();
        if (getEntityType() == null)
            return paths;

        // The search text is the complex condition plus every sort name; field conditions are not
        // searched.
        StringBuilder text = new StringBuilder(String.valueOf(getComplexCondition()));
        for (OrderBy orderBy : getAllOrderBys())
            text.append(' ').append(orderBy.getName());

        for (Class<?> c = getEntityType(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field field : c.getDeclaredFields())
            {
                String name = field.getName();
                // A field counts as a relation if it carries @ToOne or its type is an entity known
                // to the persistence manager.
                boolean relation = field.getAnnotation(net.cyan.thunwind.annotation.ToOne.class) != null
                        || net.cyan.thunwind.PersistenceManager.getManager("").isEntity(field.getType());
                // The name must appear followed by a dot and not right after a word character or
                // dot. For example, "receiptReply.replied is null" yields receiptReply, while
                // "x.receiptReply.replied" does not.
                if (!relation || name.equals(getAlias())
                        || paths.contains(name) || !java.util.regex.Pattern.compile("(?<![\\w$.])" + name + "\\.")
                        .matcher(text).find())
                    continue;
                boolean joined = false;
                for (Join join : joins)
                    joined |= name.equals(join.getAlias());
                if (!joined)
                    paths.add(name);
            }
        }

        return paths;
    }

    protected String createOrderBy()
    {
        List<OrderBy> orderBys = getAllOrderBys();
        String orderField = getOrderField();
        // Returns null when there is neither a page sort nor an order field, and the query then
        // has no order by.
        if (orderBys.isEmpty() && orderField == null)
            return null;

        StringBuilder buffer = new StringBuilder();
        for (OrderBy orderBy : orderBys)
        {
            //页面提交的排序字段只能是属性路径
            if (orderBy.getName() == null || !orderBy.getName().matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*"))
                continue;
            if (buffer.length() > 0)
                buffer.append(',');
            buffer.append(qualify(orderBy.getName())).append(' ').append(orderBy.getType());
        }

        // The order field comes last and has no direction, so it only breaks ties left by the page
        // sort.
        if (orderField != null)
        {
            if (buffer.length() > 0)
                buffer.append(',');
            buffer.append(qualify(orderField));
        }

        return buffer.length() == 0 ? null : buffer.toString();
    }

    /**
     * A property path of the entity gets the query's alias (a path like dept.leftValue is no valid order by
     * without it, once the query joins other entities); paths of a join alias are kept.
     */
    private String qualify(String name)
    {
        // For example, with alias doc, "dept.leftValue" becomes "doc.dept.leftValue" when dept is
        // an entity property. It stays as it is when dept is an explicit join alias or an implicit
        // join.
        String first = name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.'));
        for (Join join : joins)
        {
            if (first.equals(join.getAlias()))
                return name;
        }
        try
        {
            if (getImplicitJoins().contains(first))
                return name;
        }
        catch (Exception ex)
        {
            //条件不能生成时按实体的属性处理
        }
        if (first.equals(getAlias()) || getEntityType() == null ||
                net.cyan.commons.util.BeanUtils.getProperty(getEntityType(), first) == null)
            return name;

        return getAlias() + "." + name;
    }

    /**
     * 查询实体的语句
     */
    protected String createQueryString() throws Exception
    {
        StringBuilder buffer = new StringBuilder("select ");
        if (isDistinct())
            buffer.append("distinct ");
        buffer.append(getAlias()).append(' ').append(createFrom());

        String condition = createCondition();
        // A blank condition adds no where clause, and a non-blank one is qualified before it is
        // appended.
        if (condition != null && condition.trim().length() > 0)
            buffer.append(" where ").append(qualifyCondition(condition));

        String orderBy = createOrderBy();
        if (orderBy != null)
            buffer.append(" order by ").append(orderBy);

        return buffer.toString();
    }

    /**
     * 按条件查询当前页的实体，页码为-1时查询全部
     */
    @Override
    protected void loadList() throws Exception
    {
        CrudDao dao = getCrudDao();
        boolean paged = getPageNo() > 0 && getPageSize() > 0;
        if (paged)
        {
            dao.setPageNo(getPageNo());
            dao.setPageSize(getPageSize());
        }

        List<E> list;
        try
        {
            // The query is run with the same named parameters that toMap provides to every query
            // of this crud.
            list = dao.oqlQuery(createQueryString(), toMap());
            setTotalCount(paged ? dao.getTotalCount() : list.size());
        }
        finally
        {
            //dao可能被共用，查询之后不再分页
            dao.setPageNo(0);
            dao.setPageSize(0);
        }
        setList(list);
    }

    /**
     * 记录显示的文字，默认为记录的toString
     */
    public String toString(E entity) throws Exception
    {
        // A null entity shows as an empty string.
        return entity == null ? "" : entity.toString();
    }

    /**
     * 当前显示或编辑的记录
     */
    public E getEntity()
    {
        return entity;
    }

    public void setEntity(E entity)
    {
        this.entity = entity;
    }

    /**
     * 显示一条记录，返回的forward决定显示的页面
     */
    public String show(K key, String forward) throws Exception
    {
        setAction("show");
        if (forward != null)
            setForward(forward);

        E entity = getEntity(key);
        // A missing record throws instead of opening an empty page.
        if (entity == null)
            throw new CrudException("record not found:" + key);

        setEntity(entity);
        // Runs after setEntity, so afterLoad sees the loaded record through getEntity().
        afterLoad();

        return SystemCrudUtils.editForward(getForward(), this);
    }

    /**
     * 记录加载之后调用
     */
    public void afterLoad() throws Exception
    {
    }
}
