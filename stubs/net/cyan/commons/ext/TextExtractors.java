// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.ext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.commons.util.IOUtils;

/**
 * The text extractors by document type (file extension). Plain text ("txt") is known from the
 * start; others are registered.
 */
public class TextExtractors
{
    private static final Map<String, TextExtractor> EXTRACTORS = new ConcurrentHashMap<>();

    static
    {
        EXTRACTORS.put("txt", (type, in) -> new String(IOUtils.streamToBytes(in), StandardCharsets.UTF_8));
    }

    public static void register(String type, TextExtractor extractor)
    {
        EXTRACTORS.put(type.toLowerCase(), extractor);
    }

    /**
     * The extractor for the type, or null when none is known.
     */
    public static TextExtractor getExtractor(String type)
    {
        return type == null ? null : EXTRACTORS.get(type.toLowerCase());
    }

    /**
     * The text of the document, or null when no extractor knows the type.
     */
    public static String extract(InputStream in, String type) throws Exception
    {
        TextExtractor extractor = getExtractor(type);
        return extractor == null ? null : extractor.extract(type, in);
    }
}
