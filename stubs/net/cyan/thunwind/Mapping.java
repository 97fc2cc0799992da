// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.EqualsMethod;
import net.bytebuddy.implementation.HashCodeMethod;
import net.bytebuddy.matcher.ElementMatchers;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Json;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.OrderBy;
import net.cyan.thunwind.annotation.ToOne;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;

/**
 * Builds the Hibernate mapping documents (hbm.xml, field access) of the entity classes from their annotations:
 * a column per field named as the field, keys from {@link Entity#keys()}, relations from {@link ToOne},
 * {@link OneToMany} and {@link ManyToMany} (no foreign key constraints, collections read lazily); an entity-typed
 * field without a relation annotation is a many-to-one on the columns named as the referenced entity's keys.
 */
final class Mapping
{
    private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

    static
    {
        Object[][] types = {{String.class, "string"}, {Integer.class, "integer"}, {int.class, "integer"},
                {Long.class, "long"}, {long.class, "long"}, {Short.class, "short"}, {short.class, "short"},
                {Byte.class, "byte"}, {byte.class, "byte"}, {Boolean.class, "boolean"}, {boolean.class, "boolean"},
                {Double.class, "double"}, {double.class, "double"}, {Float.class, "float"}, {float.class, "float"},
                {Character.class, "character"}, {char.class, "character"}, {java.math.BigDecimal.class, "big_decimal"},
                {java.math.BigInteger.class, "big_integer"}, {java.util.Date.class, "timestamp"},
                {java.sql.Timestamp.class, "timestamp"}, {java.sql.Date.class, "date"}, {java.sql.Time.class, "time"},
                {byte[].class, "materialized_blob"}, {char[].class, "org.hibernate.type.PrimitiveCharacterArrayClobType"}};
        for (Object[] t : types)
            TYPES.put((Class<?>) t[0], (String) t[1]);
    }

    private static final Pattern LENGTH = Pattern.compile("(?i)\\s*n?varchar2?\\s*\\(\\s*(\\d+)\\s*\\)\\s*");

    private final Set<Class<?>> entities;

    private final Map<Class<?>, EntityMap<?>> maps = new LinkedHashMap<Class<?>, EntityMap<?>>();

    Mapping(Collection<Class<?>> entities)
    {
        this.entities = new HashSet<Class<?>>(entities);
    }

    Map<Class<?>, EntityMap<?>> getMaps()
    {
        return maps;
    }

    static String table(Class<?> type)
    {
        String table = type.getAnnotation(Entity.class).table();
        return table.isEmpty() ? type.getSimpleName().toUpperCase() : table;
    }

    /**
     * The persistent fields of the class, those of the superclasses first.
     */
    static List<Field> fields(Class<?> type)
    {
        List<Field> fields = new ArrayList<Field>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class)
            fields.addAll(fields(type.getSuperclass()));
        for (Field f : type.getDeclaredFields())
        {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic())
                fields.add(f);
        }
        return fields;
    }

    private static Field field(Class<?> type, String name)
    {
        for (Field f : fields(type))
        {
            if (f.getName().equals(name))
                return f;
        }
        throw new IllegalArgumentException("no key field " + name + " in " + type.getName());
    }

    /**
     * The mapping document of one entity class; autoImport is false when another entity has the same simple name.
     */
    <T> String build(Class<T> type, boolean autoImport)
    {
        String table = table(type);
        List<String> keyNames = Arrays.asList(type.getAnnotation(Entity.class).keys());
        List<Field> fields = fields(type);
        if (keyNames.isEmpty())
            keyNames = Arrays.asList(fields.get(0).getName());
        List<ColumnMap> keys = new ArrayList<ColumnMap>();
        List<ColumnMap> columns = new ArrayList<ColumnMap>();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>\n<!DOCTYPE hibernate-mapping PUBLIC ")
                .append("\"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" ")
                .append("\"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">\n")
                .append("<hibernate-mapping default-access=\"field\" auto-import=\"").append(autoImport).append("\">\n")
                .append(" <class name=\"").append(type.getName()).append("\" table=\"").append(table)
                .append("\" polymorphism=\"explicit\" lazy=\"false\" dynamic-insert=\"true\">\n");
        if (keyNames.size() == 1)
        {
            Field f = field(type, keyNames.get(0));
            xml.append("  <id name=\"").append(f.getName()).append("\" column=\"").append(f.getName()).append("\"")
                    .append(typed(f)).append("<generator class=\"assigned\"/></id>\n");
        }
        else
        {
            xml.append("  <composite-id class=\"").append(keyClass(type, keyNames).getName())
                    .append("\" mapped=\"true\">\n");
            for (String k : keyNames)
            {
                Field f = field(type, k);
                xml.append("   <key-property name=\"").append(k).append("\" column=\"").append(k).append("\"")
                        .append(typed(f)).append("</key-property>\n");
            }
            xml.append("  </composite-id>\n");
        }
        for (String k : keyNames)
            keys.add(new ColumnMap(field(type, k), k));
        columns.addAll(keys);
        Set<String> plainColumns = new HashSet<String>();
        for (Field f : fields)
            plainColumns.add(f.getName().toUpperCase());
        StringBuilder relations = new StringBuilder();
        for (Field f : fields)
        {
            if (keyNames.contains(f.getName()))
                continue;
            if (f.isAnnotationPresent(ToOne.class))
                relations.append(toOne(f, f.getAnnotation(ToOne.class).value(), plainColumns));
            else if (entities.contains(f.getType()))
            {
                // an entity field without a relation annotation: many-to-one on the columns named as the
                // referenced entity's keys (none given: its keys)
                relations.append(toOne(f, new String[0], plainColumns));
            }
            else if (f.isAnnotationPresent(OneToMany.class))
                relations.append(oneToMany(type, f, keyNames));
            else if (f.isAnnotationPresent(ManyToMany.class))
                relations.append(manyToMany(type, f, keyNames));
            else
            {
                String property = property(f);
                if (property != null)
                {
                    xml.append(property);
                    columns.add(new ColumnMap(f, f.getName()));
                }
            }
        }
        xml.append(relations).append(" </class>\n</hibernate-mapping>\n");
        maps.put(type, new EntityMap<T>(type, table, keys, columns,
                keyNames.size() == 1 ? keys.get(0).getType() : keyClass(type, keyNames)));
        return xml.toString();
    }

    /**
     * The serializable class (generated once with ByteBuddy) holding the key fields of an entity with a
     * composite key: Hibernate takes it as the identifier class.
     */
    static synchronized Class<?> keyClass(Class<?> type, List<String> keyNames)
    {
        String name = type.getName() + "$$Key";
        try
        {
            return Class.forName(name, false, type.getClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            // not generated yet
        }
        DynamicType.Builder<Object> builder = new ByteBuddy().subclass(Object.class).name(name)
                .implement(Serializable.class);
        for (String k : keyNames)
            builder = builder.defineField(k, field(type, k).getType(), Visibility.PUBLIC);
        try
        {
            return builder.method(ElementMatchers.isEquals()).intercept(EqualsMethod.isolated())
                    .method(ElementMatchers.isHashCode()).intercept(HashCodeMethod.usingDefaultOffset())
                    .make().load(type.getClassLoader(),
                            ClassLoadingStrategy.UsingLookup.of(MethodHandles.privateLookupIn(type, MethodHandles.lookup())))
                    .getLoaded();
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The end of an opening tag giving the type of a key field: an attribute, or a nested type element.
     */
    private String typed(Field f)
    {
        String type = typeName(f);
        return type.startsWith("<") ? ">" + type : " type=\"" + type + "\">";
    }

    private String property(Field f)
    {
        Class<?> c = f.getType();
        String type = typeName(f);
        if (type == null)
            return null;
        StringBuilder xml = new StringBuilder("  <property name=\"").append(f.getName()).append("\"");
        ColumnDescription d = f.getAnnotation(ColumnDescription.class);
        String sqlType = d == null ? "" : d.type().trim().toLowerCase();
        if (c == String.class && (sqlType.equals("clob") || sqlType.equals("text") || sqlType.endsWith("text")))
            type = "materialized_clob";
        if (!type.startsWith("<"))
            xml.append(" type=\"").append(type).append("\"");
        xml.append(">\n   <column name=\"").append(f.getName()).append("\"");
        Matcher m = LENGTH.matcher(sqlType);
        if (m.matches())
            xml.append(" length=\"").append(m.group(1)).append("\"");
        else if (c == String.class && !type.equals("materialized_clob"))
            xml.append(" length=\"4000\"");
        if (d != null && !d.defaultValue().isEmpty())
            xml.append(" default=\"").append(escape(d.defaultValue())).append("\"");
        xml.append("/>\n");
        if (type.startsWith("<"))
            xml.append("   ").append(type);
        return xml.append("  </property>\n").toString();
    }

    /**
     * The Hibernate type of a plain field: a basic type name, a &lt;type&gt; element of {@link ValueType}, or null
     * for a field that is not stored.
     */
    private String typeName(Field f)
    {
        Class<?> c = f.getType();
        String basic = TYPES.get(c);
        if (basic != null && !f.isAnnotationPresent(Json.class))
            return basic;
        String kind;
        if (c.isEnum())
            kind = "enum";
        else if (InputStream.class.isAssignableFrom(c))
            kind = "stream";
        else if (f.isAnnotationPresent(Json.class) ||
                Serializable.class.isAssignableFrom(c) && !entities.contains(c) && !Collection.class.isAssignableFrom(c))
            kind = "serial";
        else
            return null;
        return "<type name=\"" + ValueType.class.getName() + "\"><param name=\"kind\">" + kind +
                "</param><param name=\"class\">" + c.getName() + "</param></type>\n";
    }

    private String toOne(Field f, String[] cols, Set<String> plainColumns)
    {
        Class<?> target = f.getType();
        if (!entities.contains(target))
            return "";
        if (cols.length == 0)
            cols = target.getAnnotation(Entity.class).keys();
        if (cols.length != Math.max(1, target.getAnnotation(Entity.class).keys().length))
            return "";
        boolean shared = false;
        for (String col : cols)
            shared |= plainColumns.contains(col.toUpperCase());
        StringBuilder xml = new StringBuilder("  <many-to-one name=\"").append(f.getName()).append("\" class=\"")
                .append(target.getName()).append("\" lazy=\"false\" fetch=\"select\" not-found=\"ignore\"")
                .append(" foreign-key=\"none\"");
        if (shared)
            xml.append(" insert=\"false\" update=\"false\"");
        xml.append(">");
        for (String col : cols)
            xml.append("<column name=\"").append(col).append("\"/>");
        return xml.append("</many-to-one>\n").toString();
    }

    private String oneToMany(Class<?> type, Field f, List<String> keyNames)
    {
        Class<?> element = elementType(f);
        if (element == null)
            return "";
        String[] cols = f.getAnnotation(OneToMany.class).value();
        if (cols.length == 0)
            cols = keyNames.toArray(new String[0]);
        String propertyRef = null;
        if (cols.length == 1 && !keyNames.get(0).equalsIgnoreCase(cols[0]) && element != type)
        {
            // the children's column matches a plain field of the owner (not its key): join on that field;
            // not for children of the owner's own type, whose column (e.g. PARENTDEPTID) refers to the owner's key
            for (Field owner : fields(type))
            {
                if (owner.getName().equalsIgnoreCase(cols[0]) && TYPES.containsKey(owner.getType()))
                    propertyRef = owner.getName();
            }
        }
        if (propertyRef == null && cols.length != keyNames.size())
            return "";
        String xml = collection(f, null, true, cols);
        if (propertyRef != null)
            xml = xml.replace("<key foreign-key", "<key property-ref=\"" + propertyRef + "\" foreign-key");
        return xml + "<one-to-many class=\"" + element.getName() + "\" not-found=\"ignore\"/>" + end(f);
    }

    private String manyToMany(Class<?> type, Field f, List<String> keyNames)
    {
        Class<?> element = elementType(f);
        if (element == null)
            return "";
        String joinTable = f.getAnnotation(ManyToMany.class).table();
        boolean hasEntity = false;
        for (Class<?> e : entities)
            hasEntity |= table(e).equalsIgnoreCase(joinTable);
        String[] elementKeys = element.getAnnotation(Entity.class).keys();
        StringBuilder xml = new StringBuilder(collection(f, joinTable, hasEntity, keyNames.toArray(new String[0])));
        xml.append("<many-to-many class=\"").append(element.getName()).append("\" foreign-key=\"none\"")
                .append(" not-found=\"ignore\">");
        for (String k : elementKeys)
            xml.append("<column name=\"").append(element == type ? "REF_" + k : k).append("\"/>");
        return xml.append("</many-to-many>").append(end(f)).toString();
    }

    private static String collection(Field f, String table, boolean inverse, String[] keyColumns)
    {
        StringBuilder xml = new StringBuilder("  <").append(Set.class.isAssignableFrom(f.getType()) ? "set" : "bag")
                .append(" name=\"").append(f.getName()).append("\" lazy=\"true\" inverse=\"").append(inverse)
                .append("\"");
        if (java.util.SortedSet.class.isAssignableFrom(f.getType()))
            xml.append(" sort=\"natural\"");
        if (table != null)
            xml.append(" table=\"").append(table).append("\"");
        OrderBy orderBy = f.getAnnotation(OrderBy.class);
        if (orderBy != null && !orderBy.column().isEmpty())
            xml.append(" order-by=\"").append(orderBy.column()).append("\"");
        xml.append("><key foreign-key=\"none\">");
        for (String col : keyColumns)
            xml.append("<column name=\"").append(col).append("\"/>");
        return xml.append("</key>").toString();
    }

    private static String end(Field f)
    {
        return "</" + (Set.class.isAssignableFrom(f.getType()) ? "set" : "bag") + ">\n";
    }

    private Class<?> elementType(Field f)
    {
        if (!Collection.class.isAssignableFrom(f.getType()) || !(f.getGenericType() instanceof ParameterizedType))
            return null;
        java.lang.reflect.Type arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && entities.contains(arg) ? (Class<?>) arg : null;
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
