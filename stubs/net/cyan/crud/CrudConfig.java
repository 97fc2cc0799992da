// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;

/**
 * Global crud settings: the persistence dialect in use and the context of the current request.
 */
public class CrudConfig
{
    /**
     * Separator of the key values of a composite key given as one text.
     */
    public static final String KEY_SEPARATOR = "_";

    private static final PersistenceDialect DIALECT = new ThunwindDialect();

    private CrudConfig()
    {
    }

    /**
     * The dialect that tells cruds how entities are keyed and linked (read from the thunwind mapping).
     */
    public static PersistenceDialect getPersistenceDialect()
    {
        return DIALECT;
    }

    /**
     * The crud context of the current request: the referer action is the last part of the referring
     * address after the page's url ("showList" for the page's url itself), null outside a request.
     */
    public static CrudContext getContext()
    {
        CrudContext context = new CrudContext();
        RequestContext request = RequestContext.getContext();
        HttpServletRequest servletRequest = request == null ? null : request.getRequest();
        String referer = servletRequest == null ? null : servletRequest.getHeader("Referer");
        if (referer == null)
            return context;
        String path = referer.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
        String url = request.getPageClass() == null ? null : net.cyan.crud.view.ViewRenderer.pageUrl(request.getPageClass());
        if (url != null)
        {
            int i = path.indexOf(url);
            String rest = i < 0 ? null : path.substring(i + url.length());
            if (rest != null && (rest.isEmpty() || rest.equals("/")))
                context.setRefererAction("showList");
            else if (rest != null && rest.startsWith("/"))
                context.setRefererAction(rest.substring(1));
        }
        return context;
    }

    /**
     * The dialect over the thunwind entity mapping.
     */
    private static class ThunwindDialect implements PersistenceDialect
    {
        private static EntityMap<?> map(Class<?> entityType) throws Exception
        {
            return PersistenceManager.getManager("").getEntityMap(BeanUtils.getRealClass(entityType));
        }

        public Class<?> getKeyType(Class<?> entityType) throws Exception
        {
            List<ColumnMap> keys = map(entityType).getKeyFields();
            return keys.size() == 1 ? keys.get(0).getType() : String.class;
        }

        public List<String> getKeyFields(Class<?> entityType) throws Exception
        {
            List<String> names = new ArrayList<String>();
            for (ColumnMap key : map(entityType).getKeyFields())
                names.add(key.getField());
            return names;
        }

        /**
         * One key value as it is (converted to keyType), several joined by "_".
         */
        public Object getKey(Object entity, Class<?> keyType) throws Exception
        {
            if (entity == null)
                return null;
            List<ColumnMap> keys = map(entity.getClass()).getKeyFields();
            Object key;
            if (keys.size() == 1)
                key = keys.get(0).get(entity);
            else
            {
                StringBuilder s = new StringBuilder();
                for (ColumnMap column : keys)
                    s.append(s.length() == 0 ? "" : KEY_SEPARATOR).append(DataConvert.getValueString(column.get(entity)));
                key = s.toString();
            }
            return keyType == null || key == null || keyType.isInstance(key) ? key : DataConvert.convertValue(keyType, key);
        }

        /**
         * The collection field whose items are of the entity's own type.
         */
        public String getChildrenField(Class<?> entityType) throws Exception
        {
            Class<?> type = BeanUtils.getRealClass(entityType);
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            {
                for (Field f : c.getDeclaredFields())
                {
                    Type t = f.getGenericType();
                    if (Collection.class.isAssignableFrom(f.getType()) && t instanceof ParameterizedType
                            && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class
                            && ((Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0]).isAssignableFrom(type))
                        return f.getName();
                }
            }
            return null;
        }

        /**
         * The field named parent... holding a value of the key's type (parentId, parentTypeId, ...).
         */
        public String getParentKeyField(Class<?> entityType) throws Exception
        {
            Class<?> keyType = getKeyType(entityType);
            String found = null;
            for (Class<?> c = BeanUtils.getRealClass(entityType); c != null && c != Object.class; c = c.getSuperclass())
            {
                for (Field f : c.getDeclaredFields())
                {
                    String n = f.getName();
                    if (n.startsWith("parent") && (f.getType() == keyType || DataConvert.isBaseType(f.getType())
                            && f.getType() != String.class == (keyType != String.class)))
                    {
                        if (n.endsWith("Id") || n.endsWith("Key") || found == null)
                            found = n;
                    }
                }
            }
            return found;
        }
    }
}
