// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.xml.serialize;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.FormRole;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.mo.MoComponent;
import net.cyan.valmiki.form.mo.MoGroup;
import net.cyan.valmiki.form.mo.MoPage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes forms as XML with the serializers of a container, and reads them back. The XML is
 * {@code <form>} with {@code <page name title>} elements holding {@code <component type name title required>}
 * (type: the simple class name of a component, e.g. FInput, FTextArea, FFileList), {@code <role name writable>}
 * elements (writable: the full names "page.component" separated by commas) and {@code <mopage>} elements with
 * their groups and components.
 */
public class XmlSerializeContext
{
    private static final String[] COMPONENT_PACKAGES = {"net.cyan.valmiki.form.components.",
            "net.cyan.valmiki.form.components.table."};

    private final XmlSerializerContainer container;

    public XmlSerializeContext(XmlSerializerContainer container)
    {
        this.container = container;
    }

    public XmlSerializerContainer getContainer()
    {
        return container;
    }

    /**
     * The form as XML bytes in the given encoding.
     */
    public byte[] saveForm(WebForm form, String encoding) throws Exception
    {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n<form>\n");
        for (FormPage page : form.getPages())
        {
            xml.append("  <page name=\"").append(escape(page.getName())).append("\" title=\"")
                    .append(escape(page.getTitle())).append("\">\n");
            for (FormComponent component : page.getComponents())
            {
                xml.append("    <component type=\"").append(component.getClass().getSimpleName())
                        .append("\" name=\"").append(escape(component.getName())).append("\"");
                if (!component.getTitle().equals(component.getName()))
                    xml.append(" title=\"").append(escape(component.getTitle())).append("\"");
                if (component.isRequired())
                    xml.append(" required=\"true\"");
                xml.append("/>\n");
            }
            xml.append("  </page>\n");
        }
        for (Map.Entry<String, FormRole> role : form.getRoles().entrySet())
        {
            Set<String> writable = new LinkedHashSet<String>();
            for (String name : role.getValue().getNames())
            {
                if (role.getValue().isWritable(name))
                    writable.add(name);
            }
            xml.append("  <role name=\"").append(escape(role.getKey())).append("\" writable=\"")
                    .append(escape(String.join(",", writable))).append("\"/>\n");
        }
        for (MoPage moPage : form.getMoPages())
        {
            xml.append("  <mopage title=\"").append(escape(moPage.getTitle())).append("\">\n");
            for (MoGroup group : moPage.getGroups())
            {
                xml.append("    <group title=\"").append(escape(group.getTitle())).append("\">\n");
                for (MoComponent component : group.getComponents())
                {
                    xml.append("      <component name=\"").append(escape(component.getComponentName()))
                            .append("\" title=\"").append(escape(component.getTitle())).append("\"/>\n");
                }
                xml.append("    </group>\n");
            }
            xml.append("  </mopage>\n");
        }
        xml.append("</form>\n");

        return xml.toString().getBytes(encoding);
    }

    /**
     * The form of XML bytes as saveForm writes them; an unknown component type is read as an input.
     */
    public WebForm loadForm(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();

        WebForm form = new WebForm();
        for (Element e : children(root))
        {
            if ("page".equals(e.getTagName()))
            {
                FormPage page = new FormPage();
                page.setName(e.getAttribute("name"));
                page.setTitle(e.getAttribute("title"));
                for (Element c : children(e))
                {
                    FormComponent component = newComponent(c.getAttribute("type"));
                    component.setName(c.getAttribute("name"));
                    if (c.hasAttribute("title"))
                        component.setTitle(c.getAttribute("title"));
                    component.setRequired("true".equals(c.getAttribute("required")));
                    page.getComponents().add(component);
                }
                form.getPages().add(page);
            }
            else if ("role".equals(e.getTagName()))
            {
                FormRole role = new FormRole();
                for (String name : e.getAttribute("writable").split(","))
                {
                    if (name.trim().length() > 0)
                        role.setAuthority(name.trim(), new LinkedHashSet<String>(Arrays.asList("writable")));
                }
                form.addRole(e.getAttribute("name"), role);
            }
            else if ("mopage".equals(e.getTagName()))
            {
                MoPage moPage = new MoPage();
                moPage.setTitle(e.getAttribute("title"));
                for (Element g : children(e))
                {
                    MoGroup group = new MoGroup();
                    group.setTitle(g.getAttribute("title"));
                    for (Element c : children(g))
                    {
                        MoComponent component = new MoComponent();
                        component.setComponentName(c.getAttribute("name"));
                        component.setTitle(c.getAttribute("title"));
                        group.getComponents().add(component);
                    }
                    moPage.getGroups().add(group);
                }
                form.addMoPage(moPage);
            }
        }

        return form;
    }

    private static FormComponent newComponent(String type) throws Exception
    {
        for (String p : COMPONENT_PACKAGES)
        {
            try
            {
                Class<?> c = Class.forName(p + type);
                if (FormComponent.class.isAssignableFrom(c))
                    return (FormComponent) c.getDeclaredConstructor().newInstance();
            }
            catch (ClassNotFoundException ex)
            {
                // not in this package
            }
        }

        return new net.cyan.valmiki.form.components.FInput();
    }

    private static java.util.List<Element> children(Element parent)
    {
        java.util.List<Element> result = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                result.add((Element) nodes.item(i));
        }

        return result;
    }

    private static String escape(String s)
    {
        if (s == null)
            return "";

        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
