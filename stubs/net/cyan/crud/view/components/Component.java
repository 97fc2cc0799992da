// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page component (button, link, input, ...) described by plain data: html properties, a css
 * class and a prompt. The common setters return the component itself; subclasses narrow the
 * return type where their callers chain on.
 */
public abstract class Component
{
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    private String styleClass;

    private String prompt;

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets an html property of the component; a null value removes it.
     */
    public Component setProperty(String name, Object value)
    {
        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
        return this;
    }

    public String getStyleClass()
    {
        return styleClass;
    }

    /**
     * The css class of the component.
     */
    public Component setClass(String styleClass)
    {
        this.styleClass = styleClass;
        return this;
    }

    public String getPrompt()
    {
        return prompt;
    }

    /**
     * The hint shown for the component.
     */
    public Component setPrompt(String prompt)
    {
        this.prompt = prompt;
        return this;
    }
}
