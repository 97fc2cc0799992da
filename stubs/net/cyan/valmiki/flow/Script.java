// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * A script text and the language it is written in (e.g. "mvel", "javascript").
 */
public class Script
{
    private final String text;

    private final String language;

    public Script(String text, String language)
    {
        this.text = text;
        this.language = language;
    }

    public String getText()
    {
        return text;
    }

    public String getLanguage()
    {
        return language;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
