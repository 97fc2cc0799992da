// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import net.cyan.commons.util.BeanUtils;

/**
 * Builds beans from XML elements. Attributes (other than "class" and "id") and
 * {@code <property name="..." value="..."/>} children set properties; a property element may hold
 * a nested {@code <bean class="...">} or a {@code <list>} of beans and {@code <value>}s.
 */
public class XmlBeanLoader
{
    public Object loadObject(Element element, Class<?> type) throws Exception
    {
        Object bean = type.getDeclaredConstructor().newInstance();

        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attr = (Attr) attributes.item(i);
            String name = attr.getName();
            if (!"class".equals(name) && !"id".equals(name))
                BeanUtils.setValue(bean, name, attr.getValue());
        }

        for (Element child : XmlUtils.getChildElements(element))
        {
            if (!"property".equals(child.getTagName()))
                continue;

            String name = child.getAttribute("name");
            Object value;
            if (child.hasAttribute("value"))
            {
                value = child.getAttribute("value");
            }
            else
            {
                Element nested = null;
                for (Element e : XmlUtils.getChildElements(child))
                {
                    if ("bean".equals(e.getTagName()) || "list".equals(e.getTagName()))
                        nested = e;
                }
                value = nested == null ? child.getTextContent().trim() : loadValue(nested);
            }
            BeanUtils.setValue(bean, name, value);
        }

        return bean;
    }

    private Object loadValue(Element element) throws Exception
    {
        if ("value".equals(element.getTagName()))
            return element.getTextContent().trim();
        if ("bean".equals(element.getTagName()))
            return loadObject(element, BeanUtils.getClassForName(element.getAttribute("class")));

        List<Object> list = new ArrayList<Object>();
        for (Element e : XmlUtils.getChildElements(element))
            list.add(loadValue(e));
        return list;
    }
}
