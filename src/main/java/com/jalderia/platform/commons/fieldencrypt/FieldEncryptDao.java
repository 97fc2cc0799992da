/*
 * Batch job that rewrites existing rows of an entity so that their SystemFieldEncryptor columns
 * pass through the column mapping again and are saved. encrypt selects rows where any such column
 * does not start with '$', and callers loop on it until it returns false. encrypt2 instead walks
 * the table in key order, 300 rows per call, and saves the last key written under a per-table
 * config entry so the next call resumes after it. Both use initEntity and update, logging and
 * skipping rows that fail.
 */
package com.jalderia.platform.commons.fieldencrypt;

import com.jalderia.platform.commons.SystemFieldEncryptor;
import com.jalderia.platform.commons.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.StringUtils;
import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;
import net.cyan.thunwind.map.FieldEncryptor;

public abstract class FieldEncryptDao extends GeneralDao
{
    private <T> List<T> getEntitys(EntityMap<T> entityMap) throws Exception
    {
        // Example for columns a and b: "select t from com.x.Foo t where t.a not like '$%' or t.b
        // not like '$%' limit 300".
        StringBuilder buffer = new StringBuilder("select t from ").append(entityMap.getType().getName()).
                append(" t where ");

        // Records whether a condition was appended; this places " or " between conditions and
        // shows whether any column uses the encryptor.
        boolean b = false;

        for (ColumnMap columnMap : entityMap.getMembers(ColumnMap.class))
        {
            FieldEncryptor encryptor = columnMap.getEncryptor();
            if (encryptor instanceof SystemFieldEncryptor)
            {
                if (b)
                    buffer.append(" or ");
                else
                    b = true;

                buffer.append("t.").append(columnMap.getField()).append(" not like '$%'");
            }
        }

        if (b)
        {
            // At most 300 rows per call; callers repeat while a batch updates a row.
            buffer.append(" limit 300");
            return oqlQuery(buffer.toString());
        }
        else
        {
            // With no SystemFieldEncryptor column there is nothing to query, so encrypt returns
            // false at once.
            return null;
        }
    }

    private <T> List<T> getEntitys2(EntityMap<T> entityMap, String lastIdString) throws Exception
    {
        StringBuilder buffer = new StringBuilder("select t from ").append(entityMap.getType().getName()).append(" t");

        Map<String, Object> lastIds = null;

        List<ColumnMap> keyFields = entityMap.getKeyFields();
        int keyCount = keyFields.size();

        if (!StringUtils.isEmpty(lastIdString))
        {
            // The stored cursor is the key values joined by ",,,,,". If the split count differs
            // from the key count, the cursor is ignored and the scan starts from the first row.
            String[] ss = lastIdString.split(",,,,,");
            if (ss.length == keyCount)
            {
                lastIds = new HashMap<String, Object>();

                int index = 0;
                for (ColumnMap columnMap : keyFields)
                {
                    String s = ss[index++];
                    // Each part is converted to its key column's type and bound under the field
                    // name.
                    lastIds.put(columnMap.getField(), DataConvert.convertValue(columnMap.getType(), s));
                }
            }
        }

        // With keys id and seq this appends " where (id,seq)>(:id,:seq)", a row comparison that
        // picks rows after the cursor in the ordering below.
        if (lastIds != null)
        {
            buffer.append(" where ");

            if (keyCount > 0)
                buffer.append("(");

            boolean b = true;
            for (ColumnMap keyField : keyFields)
            {
                if (b)
                    b = false;
                else
                    buffer.append(",");

                buffer.append(keyField.getField());
            }

            if (keyCount > 0)
                buffer.append(")");

            buffer.append(">");

            if (keyCount > 0)
                buffer.append("(");

            b = true;
            for (ColumnMap keyField : keyFields)
            {
                if (b)
                    b = false;
                else
                    buffer.append(",");

                buffer.append(":").append(keyField.getField());
            }

            if (keyCount > 0)
                buffer.append(")");
        }

        // Ordering by every key column ascending keeps batches in the same order the cursor
        // comparison uses.
        buffer.append(" order by ");

        boolean b = true;
        for (ColumnMap keyField : keyFields)
        {
            if (b)
                b = false;
            else
                buffer.append(",");

            buffer.append(keyField.getField()).append(" asc");
        }

        buffer.append(" limit 300");

        return oqlQuery(buffer.toString(), lastIds);
    }

    /**
     * Encrypts one batch of up to 300 rows. Returns true while a row in the batch was updated, so
     * the caller should loop until false. A row that fails is logged and stays plaintext, so it comes back in
     * later batches.
     */
    public <T> boolean encrypt(Class<T> c) throws Exception
    {
        EntityMap<T> entityMap = getSession().getManager().getEntityMap(c);


        List<T> entitys = getEntitys(entityMap);

        if (entitys == null)
            return false;

        int updated = 0;

        for (T entity : entitys)
        {
            try
            {
                initEntity(entityMap, entity);

                update(entity);
                updated++;
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }
        }

        return updated > 0;
    }

    public <T> boolean encrypt2(Class<T> c) throws Exception
    {
        EntityMap<T> entityMap = getSession().getManager().getEntityMap(c);

        List<ColumnMap> keyFields = entityMap.getKeyFields();

        // Progress is stored per table, under the table name plus "_encrypt_lastId".
        String lastIdName = entityMap.getTable() + "_encrypt_lastId";

        String lastIdString = Tools.getConfig(lastIdName);

        List<T> entitys = getEntitys2(entityMap, lastIdString);

        if (entitys == null)
            return false;

        int updated = 0;

        for (T entity : entitys)
        {
            try
            {
                initEntity(entityMap, entity);

                update(entity);
                updated++;

                // After each successful update, the row's keys are joined and saved at once, so an
                // interrupted run resumes after the last row written. For example, id 7 and seq 2
                // give "7,,,,,2".
                lastIdString = null;
                for (ColumnMap keyField : keyFields)
                {
                    String value = DataConvert.toString(keyField.get(entity));
                    if (lastIdString == null)
                        lastIdString = value;
                    else
                        lastIdString = lastIdString + ",,,,," + value;
                }

                Tools.setConfig(lastIdName, lastIdString);

            }
            catch (Throwable ex)
            {
                // A failing row leaves the cursor unchanged, but a later success in the same batch
                // moves it past that row.
                Tools.log(ex);
            }
        }

        // False once a batch is empty or every row in it failed.
        return updated > 0;
    }

    private <T> void initEntity(EntityMap<T> entityMap, T entity) throws Exception
    {

        for (ColumnMap columnMap : entityMap.getMembers(ColumnMap.class))
        {
            FieldEncryptor encryptor = columnMap.getEncryptor();
            if (encryptor instanceof SystemFieldEncryptor)
            {
                // Reads each SystemFieldEncryptor column through its ColumnMap and sets the same
                // value back before update is called.
                columnMap.set(entity, columnMap.get(entity));
            }
        }
    }
}
