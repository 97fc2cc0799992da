// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * HTML text helpers.
 */
public class HtmlUtils
{
    public static String escapeHtml(String s)
    {
        if (s == null)
            return null;

        StringBuilder buffer = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&#39;");
                    break;
                default:
                    buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Removes tags, keeping the text between them.
     */
    public static String clearHtmlTag(String s)
    {
        return s == null ? null : s.replaceAll("<[^>]*>", "");
    }

    /**
     * The text of an HTML fragment: tags removed, line breaks kept and common entities decoded.
     */
    public static String getPlainText(String s)
    {
        if (s == null)
            return null;

        String text = s.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n");
        text = clearHtmlTag(text);
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
