// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form.xml.serialize;

/**
 * The serializers used to write forms as XML.
 */
public class XmlSerializerContainer
{
    public XmlSerializerContainer()
    {
    }
}
