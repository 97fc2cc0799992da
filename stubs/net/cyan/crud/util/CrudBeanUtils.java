// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.util;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Bean helpers used by cruds.
 */
public class CrudBeanUtils
{
    private CrudBeanUtils()
    {
    }

    /**
     * The word that names an entity class in a query ("select x from WORD x").
     */
    public static String getClassWord(Class<?> type)
    {
        return net.cyan.commons.util.BeanUtils.getRealClass(type).getName();
    }

    /**
     * Serialises a bean's properties to XML text.
     */
    public static String serialBeanToXml(Object bean) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (XMLEncoder encoder = new XMLEncoder(out, StandardCharsets.UTF_8.name(), true, 0))
        {
            encoder.writeObject(bean);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
