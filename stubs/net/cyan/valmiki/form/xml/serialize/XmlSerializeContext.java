// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.xml.serialize;

import net.cyan.valmiki.form.WebForm;

/**
 * Writes forms as XML with the serializers of a container.
 */
public class XmlSerializeContext
{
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
        for (net.cyan.valmiki.form.FormPage page : form.getPages())
        {
            xml.append("  <page name=\"").append(escape(page.getName())).append("\" title=\"")
                    .append(escape(page.getTitle())).append("\">\n");
            for (net.cyan.valmiki.form.FormComponent component : page.getComponents())
            {
                xml.append("    <component type=\"").append(component.getClass().getSimpleName())
                        .append("\" name=\"").append(escape(component.getName())).append("\"/>\n");
            }
            xml.append("  </page>\n");
        }
        for (net.cyan.valmiki.form.mo.MoPage moPage : form.getMoPages())
        {
            xml.append("  <mopage title=\"").append(escape(moPage.getTitle())).append("\">\n");
            for (net.cyan.valmiki.form.mo.MoGroup group : moPage.getGroups())
            {
                xml.append("    <group title=\"").append(escape(group.getTitle())).append("\">\n");
                for (net.cyan.valmiki.form.mo.MoComponent component : group.getComponents())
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

    private static String escape(String s)
    {
        if (s == null)
            return "";

        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
