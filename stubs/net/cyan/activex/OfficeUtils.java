// Stand-in for the net.cyan framework's Office conversion (an Office conversion server): text, Word and Excel 97 to
// PDF, PDF to text and Word to HTML done here.
package net.cyan.activex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.cyan.commons.ext.TextExtractors;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.SystemConfig;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Converts office documents between formats (Word to PDF or OFD, to HTML). The conversions are
 * done by an Office program on a conversion server, which is outside this machine: the stand-in
 * sends nothing out. It does what the served PDF and Excel libraries can: a Word document ("doc" or
 * "docx": Word 97, 2007 or Word XML, as "xml"), a text ("txt", UTF-8) or an Excel 97 workbook ("xls", its
 * rows' cells) to PDF, their lines (a Word paragraph each) written on A4 pages, each character in the
 * first font of this machine that has it (TrueType files and collections under /usr/share/fonts, then
 * Helvetica; else as "?"); a PDF's text to "txt"; a Word document's text to HTML. Other conversions are
 * refused.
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
     * Converts a document to HTML: here a Word document ("doc", "docx"), its paragraphs' text, in GBK.
     *
     * @param in       the document
     * @param fileType its type, e.g. "docx"
     * @return the HTML file's path relative to the application path, under {@link #htmlPath}
     * @throws Exception when the conversion fails
     */
    public static String toHtml(InputStream in, String fileType) throws Exception
    {
        String text = canChangeToHtml(fileType) ? TextExtractors.extract(in, fileType) : null;
        if (text == null)
            throw new UnsupportedOperationException("stand-in: " + fileType + " to html needs the Office conversion "
                    + "server, which is outside this machine (here: doc and docx)");

        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"GBK\">\n</head>\n"
                + "<body>\n");
        for (String line : text.split("\\r?\\n"))
            html.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</p>\n");
        File file = IOUtils.createEncryptedTempFile1(SystemConfig.getInstance().getAppPath(htmlPath), "html");
        Files.write(file.toPath(), html.append("</body>\n</html>\n").toString().getBytes("GBK"));
        return "/" + htmlPath + "/" + file.getName();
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

        String from = sourceFormat == null ? "" : sourceFormat.toLowerCase();
        String to = targetFormat == null ? "" : targetFormat.toLowerCase();
        try (InputStream in = source.getInputStream())
        {
            if (to.equals("pdf") && (from.equals("xml") || from.equals("doc") || from.equals("docx")))
                return wordToPdf(in, from);
            if (to.equals("pdf") && from.equals("txt"))
                return pdf(Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\r?\\n", -1)));
            if (to.equals("pdf") && from.equals("xls"))
                return pdf(sheetLines(in));
            if (to.equals("txt") && from.equals("pdf"))
            {
                try (PDDocument pdf = PDDocument.load(in))
                {
                    return new Inputable.ByteInput(new PDFTextStripper().getText(pdf).getBytes(StandardCharsets.UTF_8));
                }
            }
        }

        throw new UnsupportedOperationException("stand-in: " + from + " to " + to + " needs the Office conversion server, "
                + "which is outside this machine (here: txt, doc, docx, xml and xls to pdf, pdf to txt)");
    }

    /**
     * The rows of the sheets of an Excel 97 workbook, their cells' text separated by tabs.
     */
    private static List<String> sheetLines(InputStream in) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        DataFormatter formatter = new DataFormatter();
        try (HSSFWorkbook workbook = new HSSFWorkbook(in))
        {
            for (Sheet sheet : workbook)
            {
                for (Row row : sheet)
                {
                    StringBuilder line = new StringBuilder();
                    for (Cell cell : row)
                        line.append(line.length() > 0 ? "\t" : "").append(formatter.formatCellValue(cell));
                    lines.add(line.toString());
                }
            }
        }
        return lines;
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
        if (!Arrays.asList("xml", "doc", "docx").contains(ext == null ? "" : ext.toLowerCase()))
            throw new UnsupportedOperationException("stand-in: the Office conversion server is outside this machine");

        // a "doc" may be a Word XML document (a rendered form template) as well as a Word 97 or 2007 one
        InputStream data = FileMagic.prepareToCheckMagic(in);
        FileMagic magic = FileMagic.valueOf(data);
        if (magic == FileMagic.OLE2 || magic == FileMagic.OOXML)
            return pdf(Arrays.asList(TextExtractors.extract(data, "doc").split("\\r?\\n", -1)));
        data.mark(256);
        String head = new String(data.readNBytes(256), StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
        data.reset();
        if (!head.startsWith("<"))
            throw new UnsupportedOperationException("stand-in: this " + ext + " needs the Office conversion server, "
                    + "which is outside this machine");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document xml = factory.newDocumentBuilder().parse(data);
        List<String> lines = new ArrayList<String>();
        NodeList paragraphs = xml.getElementsByTagNameNS("*", "p");
        for (int i = 0; i < paragraphs.getLength(); i++)
        {
            StringBuilder line = new StringBuilder();
            NodeList texts = ((Element) paragraphs.item(i)).getElementsByTagNameNS("*", "t");
            for (int j = 0; j < texts.getLength(); j++)
                line.append(texts.item(j).getTextContent());
            lines.add(line.toString());
        }

        return pdf(lines);
    }

    /**
     * The lines as a PDF: a line each, 40 lines on an A4 page.
     */
    private static Inputable pdf(List<String> lines) throws IOException
    {
        try (PDDocument pdf = new PDDocument(); Fonts fonts = new Fonts(pdf))
        {
            for (int first = 0; first == 0 || first < lines.size(); first += 40)
            {
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page))
                {
                    content.beginText();
                    content.setLeading(18);
                    content.newLineAtOffset(56, page.getMediaBox().getHeight() - 56);
                    for (String line : lines.subList(first, Math.min(first + 40, lines.size())))
                    {
                        showLine(content, fonts, line.replace("\t", "    "));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return new Inputable.ByteInput(out.toByteArray());
        }
    }

    /**
     * Writes a line, each character in the first font that has it; a character that none has is written as "?".
     */
    private static void showLine(PDPageContentStream content, Fonts fonts, String line) throws IOException
    {
        PDFont current = null;
        StringBuilder run = new StringBuilder();
        for (int c : line.codePoints().toArray())
        {
            String ch = new String(Character.toChars(c));
            PDFont font = fonts.get(c);
            if (font == null)
            {
                font = fonts.get('?');
                ch = "?";
            }
            if (font != current && run.length() > 0)
            {
                content.setFont(current, 12);
                content.showText(run.toString());
                run.setLength(0);
            }
            current = font;
            run.append(ch);
        }
        if (run.length() > 0)
        {
            content.setFont(current, 12);
            content.showText(run.toString());
        }
    }

    /**
     * The fonts of this machine (the TrueType files and collections under /usr/share/fonts, then Helvetica), each
     * put into the PDF when first used; the collections stay open until the PDF is written.
     */
    private static final class Fonts implements java.io.Closeable
    {
        private final PDDocument pdf;

        /**
         * A font file (.ttf), or a font of a collection (.ttc)
         */
        private final List<Object> files = new ArrayList<Object>();

        private final List<CmapLookup> cmaps = new ArrayList<CmapLookup>();

        private final Map<Object, PDFont> loaded = new HashMap<Object, PDFont>();

        private final List<TrueTypeCollection> collections = new ArrayList<TrueTypeCollection>();

        Fonts(PDDocument pdf) throws IOException
        {
            this.pdf = pdf;
            Path dir = Paths.get("/usr/share/fonts");
            if (!Files.isDirectory(dir))
                return;
            List<Path> paths;
            try (Stream<Path> walk = Files.walk(dir))
            {
                paths = walk.filter(f -> f.toString().toLowerCase().matches(".*\\.tt[fc]")).sorted()
                        .collect(Collectors.toList());
            }
            for (Path path : paths)
            {
                try
                {
                    if (path.toString().toLowerCase().endsWith(".ttc"))
                    {
                        TrueTypeCollection collection = new TrueTypeCollection(path.toFile());
                        collections.add(collection);
                        collection.processAllFonts(ttf -> add(ttf, ttf));
                    }
                    else
                    {
                        try (TrueTypeFont ttf = new TTFParser().parse(path.toFile()))
                        {
                            add(path.toFile(), ttf);
                        }
                    }
                }
                catch (IOException ex)
                {
                    // not a font that can be read: left out
                }
            }
        }

        private void add(Object file, TrueTypeFont ttf) throws IOException
        {
            CmapLookup cmap = ttf.getUnicodeCmapLookup(false);
            if (cmap != null)
            {
                files.add(file);
                cmaps.add(cmap);
            }
        }

        @Override
        public void close() throws IOException
        {
            for (TrueTypeCollection collection : collections)
                collection.close();
        }

        /**
         * The first font that has the character, null when none has it.
         */
        PDFont get(int c) throws IOException
        {
            for (int i = 0; i < files.size(); i++)
            {
                if (cmaps.get(i).getGlyphId(c) > 0)
                {
                    PDFont font = loaded.get(files.get(i));
                    if (font == null)
                    {
                        Object file = files.get(i);
                        font = file instanceof File ? PDType0Font.load(pdf, (File) file)
                                : PDType0Font.load(pdf, (TrueTypeFont) file, true);
                        loaded.put(files.get(i), font);
                    }
                    return font;
                }
            }
            try
            {
                PDType1Font.HELVETICA.encode(new String(Character.toChars(c)));
                return PDType1Font.HELVETICA;
            }
            catch (IllegalArgumentException ex)
            {
                return null;
            }
        }
    }
}
