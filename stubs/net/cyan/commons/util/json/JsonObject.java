// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.json;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * A parsed JSON object: its members in document order, each convertible to a Java type.
 */
public class JsonObject extends LinkedHashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * The member converted to the given type (bean, list, map, array or simple value).
     */
    public Object get(String name, Type type) throws Exception
    {
        return JsonParser.convert(get(name), type);
    }
}
