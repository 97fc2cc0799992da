// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.ext;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.commons.util.IOUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * The text extractors by document type (file extension). Plain text ("txt"), Word ("doc", "docx", with POI) and PDF
 * ("pdf", with PDFBox) are known from the start; others are registered.
 */
public class TextExtractors
{
    private static final Map<String, TextExtractor> EXTRACTORS = new ConcurrentHashMap<>();

    static
    {
        EXTRACTORS.put("txt", (type, in) -> new String(IOUtils.streamToBytes(in), StandardCharsets.UTF_8));
        EXTRACTORS.put("doc", TextExtractors::word);
        EXTRACTORS.put("docx", TextExtractors::word);
        EXTRACTORS.put("pdf", (type, in) ->
        {
            try (PDDocument pdf = PDDocument.load(in))
            {
                return new PDFTextStripper().getText(pdf);
            }
        });
    }

    /**
     * The text of a Word document, Word 97 or Word 2007 whatever its extension says.
     */
    private static String word(String type, InputStream in) throws Exception
    {
        InputStream data = FileMagic.prepareToCheckMagic(in);
        if (FileMagic.valueOf(data) == FileMagic.OLE2)
        {
            try (WordExtractor word = new WordExtractor(data))
            {
                return word.getText();
            }
        }
        try (XWPFWordExtractor word = new XWPFWordExtractor(new XWPFDocument(data)))
        {
            return word.getText();
        }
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
