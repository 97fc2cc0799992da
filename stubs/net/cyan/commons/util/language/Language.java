// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The words (display texts) of the application by key, read from the UTF-8 class path resource
 * {@code language.properties}.
 */
public class Language
{
    private static volatile Language language;

    private final Properties words = new Properties();

    public Language()
    {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("language.properties"))
        {
            if (in != null)
            {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
                {
                    words.load(reader);
                }
            }
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public static Language getLanguage()
    {
        if (language == null)
        {
            synchronized (Language.class)
            {
                if (language == null)
                    language = new Language();
            }
        }

        return language;
    }

    /**
     * The word for the key, or null.
     */
    public String getWord(String key)
    {
        return words.getProperty(key);
    }

    public String getWord(String key, String defaultWord)
    {
        return words.getProperty(key, defaultWord);
    }

    /**
     * The word for the key, else the default; the context object (e.g. the page) may carry its
     * own words, which this stand-in does not look at.
     */
    public String getWord(String key, String defaultWord, Object context)
    {
        return getWord(key, defaultWord);
    }
}
