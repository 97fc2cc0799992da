// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

import net.cyan.thunwind.annotation.EnumValue;

/**
 * The Hibernate type of the fields that are not basic: enums (by ordinal, by name when the enum says
 * {@code @EnumValue(type = String.class)}, or by the {@code @EnumValue} of each constant), streams (kept as bytes)
 * and other serializable values (kept as Base64 text of their serialized form).
 */
public class ValueType implements UserType, ParameterizedType
{
    private String kind;

    private Class<?> type;

    private final Map<Object, Object> toDb = new HashMap<Object, Object>();

    private final Map<Object, Object> fromDb = new HashMap<Object, Object>();

    private int sqlType;

    public void setParameterValues(Properties parameters)
    {
        kind = parameters.getProperty("kind");
        try
        {
            type = Class.forName(parameters.getProperty("class"), false, ValueType.class.getClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            throw new IllegalArgumentException(ex);
        }
        sqlType = "stream".equals(kind) ? Types.BLOB : "serial".equals(kind) ? Types.CLOB : Types.INTEGER;
        if ("enum".equals(kind))
        {
            EnumValue byType = type.getAnnotation(EnumValue.class);
            boolean text = byType != null && byType.type() == String.class;
            Object[] constants = type.getEnumConstants();
            for (Object c : constants)
            {
                Enum<?> e = (Enum<?>) c;
                EnumValue v;
                try
                {
                    v = type.getField(e.name()).getAnnotation(EnumValue.class);
                }
                catch (NoSuchFieldException ex)
                {
                    v = null;
                }
                String value = v != null && !v.value().isEmpty() ? v.value() : text ? e.name() : null;
                if (value != null && !text && !value.matches("-?\\d+"))
                    text = true;
                toDb.put(e, value == null ? Integer.valueOf(e.ordinal()) : value);
            }
            if (text)
                sqlType = Types.VARCHAR;
            for (Map.Entry<Object, Object> entry : toDb.entrySet())
            {
                Object value = text ? entry.getValue().toString() : Integer.valueOf(entry.getValue().toString());
                entry.setValue(value);
                fromDb.put(value, entry.getKey());
            }
        }
    }

    public int[] sqlTypes()
    {
        return new int[]{sqlType};
    }

    public Class<?> returnedClass()
    {
        return type;
    }

    public boolean equals(Object x, Object y)
    {
        return Objects.equals(x, y);
    }

    public int hashCode(Object x)
    {
        return Objects.hashCode(x);
    }

    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws SQLException
    {
        if ("stream".equals(kind))
        {
            byte[] bytes = rs.getBytes(names[0]);
            return bytes == null ? null : new ByteArrayInputStream(bytes);
        }
        if ("serial".equals(kind))
        {
            String text = rs.getString(names[0]);
            if (text == null || text.isEmpty())
                return null;
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))))
            {
                return in.readObject();
            }
            catch (Exception ex)
            {
                throw new SQLException("cannot read " + type.getName() + " of column " + names[0], ex);
            }
        }
        Object value = sqlType == Types.VARCHAR ? rs.getString(names[0]) : (Object) rs.getInt(names[0]);
        return rs.wasNull() ? null : fromDb.get(value);
    }

    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws SQLException
    {
        if (value == null)
        {
            st.setNull(index, sqlType);
            return;
        }
        try
        {
            if ("stream".equals(kind))
                st.setBytes(index, ((InputStream) value).readAllBytes());
            else if ("serial".equals(kind))
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes))
                {
                    out.writeObject(value);
                }
                st.setString(index, Base64.getEncoder().encodeToString(bytes.toByteArray()));
            }
            else
                st.setObject(index, toDb(value), sqlType);
        }
        catch (java.io.IOException ex)
        {
            throw new SQLException(ex);
        }
    }

    public Object deepCopy(Object value)
    {
        return value;
    }

    public boolean isMutable()
    {
        return false;
    }

    public Serializable disassemble(Object value)
    {
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner)
    {
        return cached;
    }

    public Object replace(Object original, Object target, Object owner)
    {
        return original;
    }

    /**
     * The stored value of an enum constant of this type.
     */
    public Object toDb(Object value)
    {
        if (value == null || type.isInstance(value))
            return toDb.get(value);
        // a query parameter given as the stored value (a number or text) or the constant's name
        String text = value.toString();
        for (Map.Entry<Object, Object> e : toDb.entrySet())
        {
            if (e.getValue().toString().equals(text))
                return e.getValue();
        }
        for (Map.Entry<Object, Object> e : toDb.entrySet())
        {
            if (((Enum<?>) e.getKey()).name().equals(text))
                return e.getValue();
        }
        return null;
    }
}
