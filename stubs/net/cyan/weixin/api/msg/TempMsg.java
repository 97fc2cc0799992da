// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.msg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A template message: the receiver, the template, the link it opens and the values of the
 * template's fields.
 */
public class TempMsg
{
    private String touser;

    private String template_id;

    private String url;

    private final Map<String, String> data = new LinkedHashMap<String, String>();

    public String getTouser()
    {
        return touser;
    }

    public void setTouser(String touser)
    {
        this.touser = touser;
    }

    public String getTemplate_id()
    {
        return template_id;
    }

    public void setTemplate_id(String template_id)
    {
        this.template_id = template_id;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * The template's field values by field name, in the order they were set.
     */
    public Map<String, String> getData()
    {
        return data;
    }

    /**
     * Sets the value of one template field, e.g. {@code setData("keyword1", "...")}.
     */
    public void setData(String name, String value)
    {
        data.put(name, value);
    }
}
