// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public class XmlUtils
{
    /**
     * Parses XML (external entities and DTDs refused).
     */
    public static Document createDocument(InputStream in) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(in);
    }

    public static Document createDocument(byte[] bs) throws Exception
    {
        return createDocument(new ByteArrayInputStream(bs));
    }

    /**
     * The direct child elements with the given tag name, in document order.
     */
    public static NodeList getChildElements(Element parent, String tagName)
    {
        final List<Node> result = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node instanceof Element && tagName.equals(((Element) node).getTagName()))
                result.add(node);
        }

        return new NodeList()
        {
            public Node item(int index)
            {
                return index >= 0 && index < result.size() ? result.get(index) : null;
            }

            public int getLength()
            {
                return result.size();
            }
        };
    }

    /**
     * All direct child elements.
     */
    static List<Element> getChildElements(Element parent)
    {
        List<Element> result = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element)
                result.add((Element) children.item(i));
        }

        return result;
    }
}
