/*
 * Turns one InterfaceFunction's url list into compiled regular expressions and tests request urls
 * against them. The constructor keeps the function id, splits the url text and converts each
 * wildcard entry. match then reports whether any pattern covers a whole url.
 */
package com.jalderia.in;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.cyan.commons.util.StringUtils;

public class FunctionItem
{
    private Integer functionId;

    private List<Pattern> urls = new ArrayList<Pattern>();

    public FunctionItem(InterfaceFunction function)
    {
        this.functionId = function.getFunctionId();

        String urls = function.getUrls();

        if(!StringUtils.isEmpty(urls))
        {
            // Splits on any single whitespace, comma or semicolon, so "a, b" yields "a", "" and
            // "b". An empty piece compiles to a pattern that matches only the empty url.
            String[] ss = urls.split("(\\s)|[,;]");

            for (String s : ss)
            {
                //*只能匹配文件名，不能匹配/和.

                this.urls.add(Pattern.compile(s.replace("*", "[^/\\.]+")));
            }
        }
    }

    public Integer getFunctionId()
    {
        return functionId;
    }

    public List<Pattern> getUrls()
    {
        return urls;
    }

    /**
     * Uses matches(), so a pattern must cover the whole url, not just part of it; with no patterns
     * the result is false.
     */
    public boolean match(String url)
    {
        for (Pattern url1 : urls)
        {
            if(url1.matcher(url).matches())
                return true;
        }
        return false;
    }
}
