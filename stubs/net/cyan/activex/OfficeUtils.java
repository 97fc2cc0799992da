// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.activex;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import net.cyan.commons.util.Inputable;

/**
 * Converts office documents between formats (Word to PDF or OFD, to HTML). The conversions are
 * done by an Office program on a conversion server, which is outside this machine: the stand-in
 * declares them but sends nothing out.
 */
public class OfficeUtils
{
    /**
     * The folder, under the application path, where documents converted to HTML are put.
     */
    public static final String htmlPath = "temp/html";

    /**
     * The formats that can be converted to HTML.
     */
    private static final List<String> HTML_SOURCE_FORMATS = Arrays.asList("doc", "docx", "wps", "rtf", "xls",
            "xlsx", "et", "ppt", "pptx", "dps");

    private OfficeUtils()
    {
    }

    /**
     * Whether a file of the given type (extension, any case, e.g. "docx") can be converted to HTML.
     */
    public static boolean canChangeToHtml(String fileType)
    {
        return fileType != null && HTML_SOURCE_FORMATS.contains(fileType.toLowerCase());
    }

    /**
     * Converts a document to HTML.
     *
     * @param in       the document
     * @param fileType its type, e.g. "docx"
     * @return the HTML file's path relative to the application path, under {@link #htmlPath}
     * @throws Exception when the conversion fails
     */
    public static String toHtml(InputStream in, String fileType) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: the Office conversion server is outside this machine");
    }

    /**
     * Converts a document from one format to another, e.g. "doc" to "ofd".
     *
     * @param source       the document
     * @param sourceFormat its format
     * @param targetFormat the format wanted
     * @return the converted document
     * @throws Exception when the conversion fails
     */
    public static Inputable convert(Inputable source, String sourceFormat, String targetFormat) throws Exception
    {
        if (sourceFormat != null && sourceFormat.equalsIgnoreCase(targetFormat))
            return source;

        throw new UnsupportedOperationException("stand-in: the Office conversion server is outside this machine");
    }

    /**
     * Converts a Word document (or a Word XML template, "xml") to PDF.
     *
     * @param source the document
     * @param ext    its format, e.g. "doc"
     * @return the PDF
     * @throws Exception when the conversion fails
     */
    public static Inputable wordToPdf(Inputable source, String ext) throws Exception
    {
        return convert(source, ext, "pdf");
    }

    /**
     * Converts a Word document (or a Word XML template, "xml") to PDF.
     *
     * @param in  the document
     * @param ext its format, e.g. "xml"
     * @return the PDF
     * @throws Exception when the conversion fails
     */
    public static Inputable wordToPdf(InputStream in, String ext) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: the Office conversion server is outside this machine");
    }
}
