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
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
