/*
 * Serves a template file as an input stream, with placeholders filled in from a map.
 * getInputStream resolves the path inside the application, reads the whole file as UTF-8, passes
 * the text through fill and re-encodes the result as UTF-8, so the file is read again on every
 * call. fill resolves each placeholder through getValue and, when xml is true, escapes the value
 * before splicing it in.
 */
package com.jalderia.platform.template;

import com.jalderia.platform.commons.Tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.commons.util.Inputable;

/**
 * 用数据填写的模板，如word的xml模板：模板中的${名称}替换为数据中名称对应的值，
 * 名称可以用点号取下级数据，没有值时替换为空。模板路径为应用中的路径
 *
 */
public class TemplateInput implements Inputable
{
    private static final long serialVersionUID = 2981726412087321560L;

    /**
     * Needs at least one non-brace character inside, so an empty ${} is left as literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    private final String path;

    private final Map<?, ?> values;

    /**
     * 值是否按xml转义，用于xml格式的模板
     */
    private final boolean xml;

    /**
     * @param path   模板在应用中的路径
     * @param values 数据
     * @param xml    值是否按xml转义
     */
    public TemplateInput(String path, Map<?, ?> values, boolean xml)
    {
        this.path = path;
        this.values = values;
        this.xml = xml;
    }

    public String getPath()
    {
        return path;
    }

    public InputStream getInputStream() throws IOException
    {
        File file = new File(Tools.getAppPath(path));
        String template = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

        return new ByteArrayInputStream(fill(template).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 把模板文字中的${名称}替换为值
     */
    public String fill(String template)
    {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find())
        {
            // Names are trimmed, so ${ a.b } and ${a.b} resolve alike; a missing value becomes an
            // empty string.
            Object value = getValue(matcher.group(1).trim());
            String s = value == null ? "" : value.toString();
            if (xml)
                s = escapeXml(s);
            // quoteReplacement stops $ and backslashes inside values from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(s));
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    private Object getValue(String name)
    {
        if (values == null)
            return null;

        // An exact key wins over the dotted path, so a key literally named a.b is used before
        // descending into a.
        if (values.containsKey(name))
            return values.get(name);

        //按点号逐级取下级数据
        Object value = values;
        for (String part : name.split("\\."))
        {
            // Example: with {a: {b: 1}}, a.b yields 1, while a.b.c reaches 1, which is not a Map,
            // and yields null.
            if (!(value instanceof Map))
                return null;
            value = ((Map<?, ?>) value).get(part);
        }

        return value;
    }

    private static String escapeXml(String s)
    {
        // & is replaced first so the ampersands added by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
