// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.xml;

import java.io.InputStream;

import org.w3c.dom.Element;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;

/**
 * Reads a bean from XML whose child elements are named after the properties: a simple property
 * takes the element's text, a bean property is read from the element's children.
 */
public class XmlBeanSerializer
{
    public static Object load(InputStream in, Class<?> type) throws Exception
    {
        return load(XmlUtils.createDocument(in).getDocumentElement(), type);
    }

    private static Object load(Element element, Class<?> type) throws Exception
    {
        if (DataConvert.isBaseType(type))
            return DataConvert.convertValue(type, element.getTextContent().trim());

        Object bean = type.getDeclaredConstructor().newInstance();
        for (Element child : XmlUtils.getChildElements(element))
        {
            PropertyInfo property = BeanUtils.getProperty(type, child.getTagName());
            if (property != null && property.isWritable())
                property.set(bean, load(child, property.getType()));
        }

        return bean;
    }
}
