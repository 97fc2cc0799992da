// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;

import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.Session;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;
import net.cyan.thunwind.meta.TableInfo;

/**
 * Base of the data access objects. Project DAOs extend it as abstract classes whose abstract methods
 * carry query annotations (OQL, OQLUpdate, SQL, SQLUpdate, LoadByKey, GetByField) and are implemented
 * by the persistence runtime; the concrete methods here give entity operations and ad hoc queries.
 * Positional query parameters are written :1, ?1 or a bare ":" in the query text.
 */
public abstract class GeneralDao
{
    private boolean nativeSql;

    private int pageNo;

    private int pageSize;

    private int totalCount;

    protected GeneralDao()
    {
    }

    /**
     * Loads the entity of the given type by its key (several values for a composite key), or null.
     */
    public <T> T load(Class<T> type, Object... keys) throws Exception
    {
        return get(type, keys);
    }

    /**
     * Gets the entity of the given type by its key, or null if there is none.
     */
    public <T> T get(final Class<T> type, Object... keys) throws Exception
    {
        final Serializable id = id(type, keys);
        T entity = id == null ? null : getManager().work(s -> s.get(type, id));
        // an entity class extended by entities of their own tables (the flow instances of each system) also
        // finds the rows of those, as the framework's polymorphic load does
        if (entity == null && id != null)
        {
            for (Class<?> subclass : getManager().getEntitySubclasses(type))
            {
                Object found = getManager().work(s -> s.get(subclass, id));
                if (found != null)
                    return type.cast(found);
            }
        }
        return entity;
    }

    /**
     * Locks the row of the entity of the given type with the given key until the transaction ends.
     */
    public void lock(final Class<?> type, Object... keys) throws Exception
    {
        final Serializable id = id(type, keys);
        getManager().work(s -> s.get(type, id, LockMode.PESSIMISTIC_WRITE));
    }

    /**
     * The Hibernate identifier of the entity with the given key values: the value for a single key, an instance
     * holding the key fields for a composite one.
     */
    private Serializable id(Class<?> type, Object[] keys) throws Exception
    {
        EntityMap<?> map = getManager().getEntityMap(type);
        List<ColumnMap> keyFields = map.getKeyFields();
        if (keys.length == 1 && type.isInstance(keys[0]))
            keys = keyValues(keys[0]);
        for (Object key : keys)
        {
            if (key == null)
                return null;
        }
        if (keyFields.size() == 1)
            return (Serializable) Convert.convert(keys[0], keyFields.get(0).getType());
        Object id = map.getIdClass().getDeclaredConstructor().newInstance();
        for (int i = 0; i < keyFields.size(); i++)
            map.getIdClass().getField(keyFields.get(i).getField()).set(id, Convert.convert(keys[i], keyFields.get(i).getType()));
        return (Serializable) id;
    }

    private Object[] keyValues(Object entity) throws Exception
    {
        List<ColumnMap> keyFields = getManager().getEntityMap(entity.getClass()).getKeyFields();
        Object[] values = new Object[keyFields.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = keyFields.get(i).get(entity);
        return values;
    }

    /**
     * Inserts a new entity; empty generated keys get their value first.
     */
    public void add(final Object entity) throws Exception
    {
        getManager().generateKeys(entity);
        clearNullMarkers(entity);
        Map<java.lang.reflect.Field, List<Object>> children = children(entity);
        getManager().work(s -> s.save(entity));
        saveChildren(entity, children);
    }

    /**
     * The records a caller put in the {@code @OneToMany} lists of the entity (lists it built, not loaded ones),
     * taken before the entity is written (writing it may wrap its lists).
     */
    private static Map<java.lang.reflect.Field, List<Object>> children(Object entity) throws Exception
    {
        Map<java.lang.reflect.Field, List<Object>> children = new LinkedHashMap<>();
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getAnnotation(net.cyan.thunwind.annotation.OneToMany.class) == null
                        || !Collection.class.isAssignableFrom(f.getType()))
                    continue;
                f.setAccessible(true);
                Object list = f.get(entity);
                if (list != null && !(list instanceof org.hibernate.collection.spi.PersistentCollection))
                    children.put(f, new ArrayList<Object>((Collection<?>) list));
            }
        }
        return children;
    }

    /**
     * Stores the records taken from the entity's {@code @OneToMany} lists: each child gets the owner's join
     * column values where its own are empty, then is saved.
     */
    private void saveChildren(Object entity, Map<java.lang.reflect.Field, List<Object>> children) throws Exception
    {
        for (Map.Entry<java.lang.reflect.Field, List<Object>> entry : children.entrySet())
        {
            net.cyan.thunwind.annotation.OneToMany rel =
                    entry.getKey().getAnnotation(net.cyan.thunwind.annotation.OneToMany.class);
            List<ColumnMap> keys = getManager().getEntityMap(entity.getClass()).getKeyFields();
            String[] cols = rel.value().length > 0 ? rel.value() : new String[keys.size()];
            for (int i = 0; i < cols.length; i++)
            {
                if (cols[i] == null)
                    cols[i] = keys.get(i).getField();
            }
            for (Object child : entry.getValue())
            {
                for (int i = 0; i < cols.length; i++)
                {
                    java.lang.reflect.Field owner = field(entity.getClass(), cols[i]);
                    Object value = owner != null ? owner.get(entity) : i < keys.size() ? keys.get(i).get(entity) : null;
                    java.lang.reflect.Field target = field(child.getClass(), cols[i]);
                    if (target != null && target.get(child) == null && value != null)
                        target.set(child, Convert.convert(value, target.getType()));
                }
                save(child);
            }
        }
    }

    /**
     * The {@link net.cyan.commons.util.Null} markers ("set this property to null", where a plain null keeps the
     * stored value) in the entity's fields become null before it is written. A {@code @CommonFileColumn} field with
     * content gets its path column, from the path pattern, where that is empty (the content stays in the row).
     */
    private static void clearNullMarkers(Object entity) throws Exception
    {
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive())
                    continue;
                f.setAccessible(true);
                Object value = f.get(entity);
                if (value != null && net.cyan.commons.util.Null.isNull(value))
                    f.set(entity, null);
                net.cyan.thunwind.storage.CommonFileColumn file =
                        f.getAnnotation(net.cyan.thunwind.storage.CommonFileColumn.class);
                java.lang.reflect.Field path = file == null ? null : field(c, file.pathColumn());
                if (value != null && path != null && path.get(entity) == null)
                    path.set(entity, filePath(file.path(), entity));
            }
        }
    }

    /**
     * The path pattern with {yyyyMM}-like parts as today's date and the others as the entity's property values.
     */
    private static String filePath(String pattern, Object entity) throws Exception
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
        StringBuffer path = new StringBuffer();
        while (m.find())
        {
            java.lang.reflect.Field f = field(entity.getClass(), m.group(1));
            String value = m.group(1).startsWith("yyyy") ? new java.text.SimpleDateFormat(m.group(1))
                    .format(new java.util.Date()) : f == null ? "" : String.valueOf(f.get(entity));
            m.appendReplacement(path, java.util.regex.Matcher.quoteReplacement(value));
        }
        return m.appendTail(path).toString();
    }

    private static java.lang.reflect.Field field(Class<?> type, String name)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Updates an existing entity: as with save, its null properties keep the stored values (callers update a bare
     * entity holding the key and the fields to change) and the Null markers write null. Without a stored row with
     * its key nothing changes.
     */
    public void update(final Object entity) throws Exception
    {
        final Serializable id = id(entity.getClass(), new Object[]{entity});
        Map<java.lang.reflect.Field, List<Object>> children = children(entity);
        boolean updated = getManager().work(s ->
        {
            Object stored = id == null ? null : s.get(entity.getClass(), id);
            if (stored == null)
                return false; // as an SQL update: no row with the key, nothing changes
            org.hibernate.metadata.ClassMetadata md = stored == null ? null
                    : s.getSessionFactory().getClassMetadata(entity.getClass());
            if (md != null)
            {
                for (String p : md.getPropertyNames())
                {
                    if (md.getPropertyValue(entity, p) == null)
                        md.setPropertyValue(entity, p, md.getPropertyValue(stored, p));
                }
                s.evict(stored);
            }
            clearNullMarkers(entity);
            s.update(entity);
            return true;
        });
        if (updated)
            saveChildren(entity, children);
    }

    /**
     * Inserts the entity, or updates it when a row with its key exists: then only its non-null properties are
     * written, the stored values of the others are kept (callers save a bare entity holding the key and the
     * fields to change, e.g. a new password, a record's error text).
     */
    public void save(final Object entity) throws Exception
    {
        getManager().generateKeys(entity);
        final Serializable id = id(entity.getClass(), new Object[]{entity});
        Map<java.lang.reflect.Field, List<Object>> children = children(entity);
        getManager().work(s ->
        {
            Object stored = id == null ? null : s.get(entity.getClass(), id);
            org.hibernate.metadata.ClassMetadata md = stored == null ? null
                    : s.getSessionFactory().getClassMetadata(entity.getClass());
            if (md != null)
            {
                for (String p : md.getPropertyNames())
                {
                    if (md.getPropertyValue(entity, p) == null)
                        md.setPropertyValue(entity, p, md.getPropertyValue(stored, p));
                }
            }
            clearNullMarkers(entity);
            return s.merge(entity);
        });
        saveChildren(entity, children);
    }

    /**
     * Deletes the entity; returns whether a row was removed. The records the caller took out of a loaded
     * {@code @OneToMany} list of the entity (e.g. cleared it) are deleted with it.
     */
    public boolean delete(Object entity) throws Exception
    {
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getAnnotation(net.cyan.thunwind.annotation.OneToMany.class) == null)
                    continue;
                f.setAccessible(true);
                Object list = f.get(entity);
                Object loaded = list instanceof org.hibernate.collection.spi.PersistentCollection
                        ? ((org.hibernate.collection.spi.PersistentCollection) list).getStoredSnapshot() : null;
                if (loaded instanceof Map)
                    loaded = ((Map<?, ?>) loaded).values();
                if (!(loaded instanceof Collection))
                    continue;
                for (Object child : (Collection<?>) loaded)
                {
                    if (((Collection<?>) list).stream().noneMatch(e -> e == child))
                        delete(child);
                }
            }
        }
        return delete(entity.getClass(), keyValues(entity));
    }

    /**
     * Deletes the entity of the given type with the given key; returns whether a row was removed.
     */
    public boolean delete(final Class<?> type, Object... keys) throws Exception
    {
        final Serializable id = id(type, keys);
        return id != null && getManager().work(s ->
        {
            Object found = s.get(type, id);
            if (found != null)
                s.delete(found);
            return found != null;
        });
    }

    /**
     * Loads every entity of the given type.
     */
    public <T> List<T> getAllEntities(final Class<T> type) throws Exception
    {
        return getManager().work(s -> s.createQuery("from " + type.getName(), type).list());
    }

    /**
     * Saves each of the entities, as {@link #save(Object)} does.
     */
    public void saveEntities(Collection<?> entities) throws Exception
    {
        for (Object entity : entities)
            save(entity);
    }

    /**
     * Deletes each of the entities, as {@link #delete(Object)} does.
     */
    public void deleteEntities(Collection<?> entities) throws Exception
    {
        for (Object entity : entities)
            delete(entity);
    }

    /**
     * Runs an object query; args are the positional parameters, or one map of named parameters.
     */
    public <T> List<T> oqlQuery(String oql, Object... args) throws Exception
    {
        return oqlQuery(oql, Object.class, args);
    }

    /**
     * Runs an object query whose rows are converted to the given type.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> oqlQuery(String oql, Class<? super T> resultType, Object... args) throws Exception
    {
        return (List<T>) hqlList(oql, resultType, false, args);
    }

    /**
     * Runs an object query and returns its first row, or null.
     */
    public <T> T oqlQueryFirst(String oql, Object... args) throws Exception
    {
        return oqlQueryFirst(oql, (Class<T>) null, args);
    }

    /**
     * Runs an object query and returns its first row converted to the given type, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T oqlQueryFirst(String oql, Class<T> resultType, Object... args) throws Exception
    {
        List<?> list = hqlList(oql, resultType == null ? Object.class : resultType, true, args);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * Runs the HQL form of an object query: the whole list (a page of it when a page is set), or its first row.
     */
    List<Object> hqlList(String oql, final Class<?> resultType, final boolean first, Object[] args) throws Exception
    {
        final Statement st = Statement.hql(oql, args);
        return getManager().work(s ->
        {
            boolean paged = !first && pageNo > 0 && pageSize > 0;
            if (paged)
            {
                Query<?> count = st.isDerived()
                        ? bind(s.createNativeQuery(Statement.countHql(st.nativeSql(getManager().getTableNames())[0])), st)
                        : bind(s.createQuery(Statement.countHql(st.text)), st);
                // a grouped query counts a row a group: its total is the number of groups
                Object total = Statement.isGrouped(st.text) ? count.list().size() : count.uniqueResult();
                totalCount = total == null ? 0 : ((Number) total).intValue();
            }
            Query<?> q;
            if (st.isDerived())
            {
                String[] sql = st.nativeSql(getManager().getTableNames());
                NativeQuery<?> nq = s.createNativeQuery(sql[0]);
                Class<?> entity = sql[1] == null ? null : getManager().getEntityClass(oql, sql[1]);
                q = bind(entity == null ? nq : nq.addEntity(sql[1], entity), st);
            }
            else
                q = bind(s.createQuery(st.text), st);
            int from = st.firstResult == null ? 0 : st.firstResult;
            Integer max = first ? Integer.valueOf(1) : st.maxResults;
            if (paged)
            {
                from += (pageNo - 1) * pageSize;
                max = max == null ? pageSize : Math.min(max, pageSize);
            }
            if (from > 0)
                q.setFirstResult(from);
            if (max != null)
                q.setMaxResults(max);
            String[] aliases = selectNames(aliases(q), st.text);
            List<Object> rows = new ArrayList<Object>();
            for (Object row : q.list())
            {
                // values added for the order only (Statement.orderSubqueries) are dropped
                if (st.hiddenColumns > 0 && row instanceof Object[])
                {
                    Object[] values = (Object[]) row;
                    int n = values.length - st.hiddenColumns;
                    row = n == 1 ? values[0] : java.util.Arrays.copyOf(values, n);
                }
                rows.add(row(row, aliases, resultType));
            }
            return rows;
        });
    }

    @SuppressWarnings("deprecation")
    private static String[] aliases(Query<?> q)
    {
        try
        {
            return q.getReturnAliases();
        }
        catch (RuntimeException ex)
        {
            return null;
        }
    }

    /**
     * Fills the aliases a select item has not got with the item's last path name ("h.word" gives "word"), as
     * the project's map results are read by them.
     */
    private static String[] selectNames(String[] aliases, String hql)
    {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)^\\s*select\\s+(?:distinct\\s+)?(.*?)\\s+from\\s")
                .matcher(hql);
        if (!m.find())
            return aliases;
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        String select = m.group(1);
        for (int i = 0; i <= select.length(); i++)
        {
            char c = i < select.length() ? select.charAt(i) : ',';
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0)
            {
                items.add(select.substring(start, i).trim());
                start = i + 1;
            }
        }
        String[] names = aliases == null ? new String[items.size()] : aliases.clone();
        for (int i = 0; i < names.length && i < items.size(); i++)
        {
            if ((names[i] == null || names[i].matches("\\d+")) && items.get(i).matches("[\\w$]+(\\.[\\w$]+)*"))
                names[i] = items.get(i).substring(items.get(i).lastIndexOf('.') + 1);
        }
        return names;
    }

    private static Object row(Object row, String[] aliases, Class<?> resultType) throws Exception
    {
        if (resultType == null || resultType == Object.class || resultType.isInstance(row))
            return row;
        if (!(row instanceof Object[]) || Convert.isSimple(resultType))
            return Convert.convert(row, resultType);
        Convert.Row map = new Convert.Row();
        Object[] values = (Object[]) row;
        for (int i = 0; i < values.length; i++)
            map.put(aliases != null && i < aliases.length && aliases[i] != null ? aliases[i] : String.valueOf(i), values[i]);
        return Map.class.isAssignableFrom(resultType) ? map : Convert.toBean(resultType, map);
    }

    private static <Q extends Query<?>> Q bind(Q q, Statement st)
    {
        for (Map.Entry<String, Object> e : st.named.entrySet())
        {
            Object value = e.getValue();
            if (value instanceof Collection)
            {
                // elements converted like single values (ids posted as text for a number column)
                List<Object> list = new ArrayList<Object>();
                for (Object element : (Collection<?>) value)
                    list.add(expected(q, e.getKey(), element));
                q.setParameterList(e.getKey(), list);
            }
            else if (value != null && value.getClass().isArray() && !(value instanceof byte[]) && !(value instanceof char[]))
            {
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
                    list.add(expected(q, e.getKey(), java.lang.reflect.Array.get(value, i)));
                q.setParameterList(e.getKey(), list);
            }
            else
                q.setParameter(e.getKey(), expected(q, e.getKey(), value));
        }
        return q;
    }

    /**
     * The value converted to the Java type that Hibernate expects for the parameter (e.g. the number 3 for a
     * Long column); enum columns take their constant or its stored value as it is ({@link ValueType}).
     */
    private static Object expected(Query<?> q, String name, Object value)
    {
        if (value == null)
            return null;
        try
        {
            org.hibernate.type.Type type = q.getParameterMetadata().getQueryParameter(name).getHibernateType();
            Class<?> c = type == null ? null : type.getReturnedClass();
            if (c == null || c == Object.class || c.isEnum() || Convert.wrapper(c).isInstance(value) ||
                    !Convert.isSimple(c) || !Convert.isSimple(value.getClass()))
                return value;
            return Convert.convert(value, c);
        }
        catch (Exception ex)
        {
            return value;
        }
    }

    /**
     * Runs an object update or delete statement; returns the number of rows changed.
     */
    public int executeOql(String oql, Object... args) throws Exception
    {
        final Statement st = Statement.hql(oql, args);
        return getManager().work(s -> bind(s.createQuery(st.text), st).executeUpdate());
    }

    /**
     * Runs an SQL query.
     */
    public <T> List<T> sqlQuery(String sql, Object... args) throws Exception
    {
        return sqlQuery(sql, Object.class, args);
    }

    /**
     * Runs an SQL query whose rows are converted to the given type (a bean class, Map, ...).
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> sqlQuery(String sql, Class<? super T> resultType, Object... args) throws Exception
    {
        return (List<T>) sqlList(sql, resultType, false, args);
    }

    /**
     * Runs an SQL query and returns the first row (a single column gives its value), or null.
     */
    public <T> T sqlQueryFirst(String sql, Object... args) throws Exception
    {
        return sqlQueryFirst(sql, (Class<T>) null, args);
    }

    /**
     * Runs an SQL query and returns the first row converted to the given type, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T sqlQueryFirst(String sql, Class<T> resultType, Object... args) throws Exception
    {
        List<?> list = sqlList(sql, resultType == null ? Object.class : resultType, true, args);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * Runs an SQL query over JDBC: rows of one column give their value, others an Object[] (or the result type:
     * a Map of the columns, a bean whose fields are named as the columns, a simple type from the first column).
     */
    List<Object> sqlList(String sql, final Class<?> resultType, final boolean first, Object[] args) throws Exception
    {
        final Statement st = Statement.sql(sql, args);
        return getManager().work(s -> s.doReturningWork(connection ->
        {
            try
            {
                boolean paged = !first && pageNo > 0 && pageSize > 0;
                String text = st.text;
                if (paged)
                {
                    try (PreparedStatement ps = prepare(connection, "select count(*) from (" + text + ") c_", st))
                    {
                        ResultSet rs = ps.executeQuery();
                        totalCount = rs.next() ? rs.getInt(1) : 0;
                    }
                    text = text + " limit " + pageSize + " offset " + (pageNo - 1) * pageSize;
                }
                List<Object> rows = new ArrayList<Object>();
                try (PreparedStatement ps = prepare(connection, text, st))
                {
                    if (first)
                        ps.setMaxRows(1);
                    ResultSet rs = ps.executeQuery();
                    ResultSetMetaData meta = rs.getMetaData();
                    int n = meta.getColumnCount();
                    while (rs.next())
                    {
                        Convert.Row map = new Convert.Row();
                        Object[] values = new Object[n];
                        for (int i = 0; i < n; i++)
                        {
                            values[i] = rs.getObject(i + 1);
                            map.put(meta.getColumnLabel(i + 1), values[i]);
                        }
                        if (Map.class.isAssignableFrom(resultType))
                            rows.add(map);
                        else if (resultType != Object.class && !Convert.isSimple(resultType) && !resultType.isArray())
                            rows.add(Convert.toBean(resultType, map));
                        else if (resultType == Object.class || resultType.isArray())
                            rows.add(n == 1 ? values[0] : values);
                        else
                            rows.add(Convert.convert(values[0], resultType));
                    }
                }
                return rows;
            }
            catch (SQLException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new SQLException(ex);
            }
        }));
    }

    private static PreparedStatement prepare(Connection connection, String sql, Statement st) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < st.positional.size(); i++)
        {
            Object value = st.positional.get(i);
            if (value instanceof Enum)
                value = ((Enum<?>) value).ordinal();
            else if (value instanceof char[])
                value = new String((char[]) value);
            else if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp) &&
                    !(value instanceof java.sql.Date))
                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
            ps.setObject(i + 1, value);
        }
        return ps;
    }

    /**
     * Runs an SQL update statement; returns the number of rows changed.
     */
    public int executeSql(String sql, Object... args) throws Exception
    {
        final Statement st = Statement.sql(sql, args);
        return getManager().work(s -> s.doReturningWork(connection ->
        {
            try (PreparedStatement ps = prepare(connection, st.text, st))
            {
                return ps.executeUpdate();
            }
        }));
    }

    /**
     * Runs an SQL statement as it is written, without translation by the dialect; returns the
     * number of rows changed.
     */
    public int executeNativeSql(String sql, Object... args) throws Exception
    {
        return executeSql(sql, args);
    }

    /**
     * Inserts a row of column values into the table.
     */
    public void sqlInsert(String table, Map<String, ?> values) throws Exception
    {
        StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet())
        {
            sql.append(marks.length() == 0 ? "" : ",").append(column);
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        executeSql(sql.append(") values (").append(marks).append(")").toString(), values.values().toArray());
    }

    /**
     * Updates the row of the table with the given key column values, or inserts it when absent.
     */
    public void sqlInsertOrUpdate(String table, Map<String, ?> values, Map<String, ?> keys) throws Exception
    {
        StringBuilder condition = new StringBuilder();
        for (String key : keys.keySet())
            condition.append(condition.length() == 0 ? "" : " and ").append(key).append("=?");
        if (values.isEmpty() || sqlUpdate(table, condition.toString(), values, keys.values().toArray()) == 0)
        {
            Map<String, Object> row = new LinkedHashMap<String, Object>(keys);
            row.putAll(values);
            if (values.isEmpty() && !sqlQuery("select 1 from " + table + " where " + condition, keys.values().toArray()).isEmpty())
                return;
            sqlInsert(table, row);
        }
    }

    /**
     * Sets the column values of the rows of the table that meet the condition; returns the number
     * of rows changed.
     */
    public int sqlUpdate(String table, String condition, Map<String, ?> values, Object... args) throws Exception
    {
        final Statement where = Statement.sql(condition, args);
        StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
        final List<Object> all = new ArrayList<Object>();
        for (Map.Entry<String, ?> e : values.entrySet())
        {
            sql.append(all.isEmpty() ? "" : ",").append(e.getKey()).append("=?");
            all.add(e.getValue());
        }
        all.addAll(where.positional);
        final String text = sql.append(" where ").append(where.text).toString();
        return getManager().work(s -> s.doReturningWork(connection ->
        {
            Statement st = Statement.sql(text, all.toArray());
            try (PreparedStatement ps = prepare(connection, st.text, st))
            {
                return ps.executeUpdate();
            }
        }));
    }

    /**
     * Whether the SQL run by this DAO is passed to the database untranslated by the dialect.
     */
    public void setNativeSql(boolean nativeSql)
    {
        this.nativeSql = nativeSql;
    }

    /**
     * Page (from 1) that the next list query of this DAO returns; 0 or less returns all rows.
     */
    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * Total row count of the last paged query of this DAO.
     */
    public int getTotalCount()
    {
        return totalCount;
    }

    protected void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    /**
     * The session of the current thread and transaction; outside a transaction the thread's loose session
     * (no Hibernate session; a reused auto-commit connection outside the pool, see
     * {@link PersistenceManager#looseSession()}), so that callers that never close it leak nothing.
     */
    public Session getSession() throws Exception
    {
        Session session = getManager().currentSession();
        return session != null ? session : getManager().looseSession();
    }

    /**
     * The persistence manager this DAO works with.
     */
    public PersistenceManager getManager() throws Exception
    {
        return PersistenceManager.getManager("");
    }

    /**
     * The JDBC connection of the current session.
     */
    public Connection getConnection() throws Exception
    {
        return getSession().getConnection();
    }

    /**
     * Reads the structure of a table from the database.
     */
    public TableInfo getTableInfo(String tableName) throws Exception
    {
        return getSession().getTableInfo(tableName);
    }
}
