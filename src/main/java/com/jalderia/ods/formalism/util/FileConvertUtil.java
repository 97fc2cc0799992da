/*
 * Turns office documents into HTML with hot words highlighted, and marks keywords in PDFs. The
 * HTML path has a fixed order: the document is converted to an HTML file, read back as GBK, every
 * keyword is wrapped in a red span, and the result is written to a new GBK file. Its web path is
 * returned. The PDF path copies the upload to a temp file and adds highlight annotations into a
 * second temp file. It then streams that file into the current servlet response.
 */
package com.jalderia.ods.formalism.util;

import com.spire.ms.System.Collections.IEnumerator;
import com.spire.pdf.FileFormat;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;
import com.spire.pdf.annotations.PdfTextMarkupAnnotation;
import com.spire.pdf.annotations.PdfTextMarkupAnnotationType;
import com.spire.pdf.graphics.PdfGraphicsState;
import com.spire.pdf.graphics.PdfPen;
import com.spire.pdf.graphics.PdfRGBColor;
import com.spire.pdf.texts.PdfTextFindOptions;
import com.spire.pdf.texts.PdfTextFinder;
import com.spire.pdf.texts.PdfTextFragment;
import com.spire.pdf.texts.TextFindParameter;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.SystemConfig;

/**
 * 电子正文文件转高亮显示的html文件及PDF文件关键词高亮显示的工具类
 */
public class FileConvertUtil {


    /**
     * 当 电子正文文件生成高亮显示html 路径,
     *
     * @param inputStream 电子正文文件流
     * @param hotwords 热词
     * @return 返回生成的html相对路径
     */

    public static String convertDocFileToHtml(InputStream inputStream, String fileType, List<String> hotwords) throws Exception {
        // OfficeUtils.toHtml returns a path relative to the application root, which is why
        // readHtmlFile prefixes it with getAppPath.
        String filePath = OfficeUtils.toHtml(inputStream, fileType);
        String content = readHtmlFile(filePath);
        String highlightedContent = highlightKeywords(content, hotwords.toArray(new String[0]));
        return saveHtmlToFile(highlightedContent);
    }

    private static String readHtmlFile(String filePath) throws IOException {
        // GBK is used here and in saveHtmlToFile, so the written file keeps the encoding of the
        // generated HTML.
        return new String(Files.readAllBytes(Paths.get(SystemConfig.getInstance().getAppPath() + filePath)), "GBK");
    }

    /**
     * Keywords are applied one after another to the growing string, so each pass also runs over
     * the spans inserted by earlier passes; null and blank keywords are skipped.
     */
    private static String highlightKeywords(String content, String[] keywords) {
        for (String keyword : keywords) {
            if (keyword != null && !keyword.trim().isEmpty()) {
                // Pattern.quote makes regex characters in the keyword literal, and the single
                // group lets $1 put back the matched text in its original case, e.g. "Abc" found
                // by keyword "abc" stays "Abc".
                String regex = "(?i)(" + Pattern.quote(keyword) + ")"; // 忽略大小写
                String replacement = "<span style=\"background-color:red;\">$1</span>";
                content = content.replaceAll(regex, replacement);
            }
        }
        return content;
    }

    /**
     * The file goes into the OfficeUtils.htmlPath folder under the application root, so the
     * returned "/htmlPath/name" is the same file seen as a web path.
     */
    private static String saveHtmlToFile(String content) throws IOException {
        //获取一个 临时html文件流 并获取路径
        File tempFile = IOUtils.createEncryptedTempFile1(SystemConfig.getInstance().getAppPath(OfficeUtils.htmlPath), "html");
        try (FileWriter writer = new FileWriter(tempFile, java.nio.charset.Charset.forName("GBK"))) {
            writer.write(content);
        }
        // 生成相对路径，供前端访问
        return "/" + OfficeUtils.htmlPath + "/" + tempFile.getName();
    }

    /**
     * 当 文本文件流及高亮显示词语
     */
    public static String viewPdfWithHighlightedText(InputStream inputStream, List<String> keywords) throws Exception {
        // Returning before the response is touched leaves headers and body unset when there is no
        // input.
        if (inputStream == null) {
            return null;
        }

       HttpServletResponse response = RequestContext.getContext().getResponse();

        // Content type and an inline disposition must be set before the first byte is written, or
        // the browser would not render the PDF in place.
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "inline; filename=\"preview.pdf\"");


        // The stream is copied to disk first because highlightTextInPdf works on a File.
        File tmpFile = IOUtils.createTempFile(inputStream);
        String path = highlightTextInPdf(tmpFile, keywords);
        File file = new File(path);

        try (InputStream fis = Files.newInputStream(file.toPath());
             ServletOutputStream os = response.getOutputStream()) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1, so large PDFs are not held in
            // memory at once.
            while ((bytesRead = fis.read(buffer)) != -1) {
                ((OutputStream) os).write(buffer, 0, bytesRead);
            }
        }

        response.flushBuffer();

        // Only the copied input is removed here; the highlighted file stays on disk, and its path
        // is returned to the caller.
        deleteFileIfExists(tmpFile);
        return path;
    }

    private static void deleteFileIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }


    /**
     * 转换文本中的高亮显示
     */
    public static String highlightTextInPdf(File file, List<String> keywords) throws Exception {
        PdfDocument pdf = new PdfDocument();
        FileInputStream inputStream = new FileInputStream(file);
        pdf.loadFromStream(inputStream);

        // 设置查找选项为忽略大小写
        PdfTextFindOptions options = new PdfTextFindOptions();
        options.setTextFindParameter(EnumSet.of(TextFindParameter.IgnoreCase));

        String outputPath = IOUtils.createTempFile().getPath();
        IEnumerator enumerator = pdf.getPages().iterator();
        while (((Iterator) enumerator).hasNext()) {
            Object pageobj = ((Iterator) enumerator).next();
            PdfPageBase page = (PdfPageBase) pageobj;
            // The canvas state is saved here and restored at the end of the loop, so each page's
            // graphics state is left as it was found.
            PdfGraphicsState state = page.getCanvas().save();

            PdfPen pen = new PdfPen(new PdfRGBColor(Color.RED), 0.5f);
            // 创建查找文本的对象
            PdfTextFinder finder = new PdfTextFinder(page);
            List<PdfTextFragment> result = new ArrayList<>();

            // 添加关键字到结果列表
            if (keywords != null && !keywords.isEmpty()) {
                for (String keyword : keywords) {
                    // Matches from all keywords are collected into one list; a keyword listed
                    // twice adds each match twice, so the same text gets two annotations.
                    result.addAll(finder.find(keyword, options));
                }
            }

            if (result != null) {
                for (PdfTextFragment find : result) {
                    Rectangle2D[] bounds = find.getBounds();
                    if (bounds != null) {
                        // A fragment can have several bounding rectangles, for example when a
                        // match wraps onto the next line, so one highlight annotation is added per
                        // rectangle.
                        for (Rectangle2D rect : bounds) {
                            PdfTextMarkupAnnotation highlight = new PdfTextMarkupAnnotation(rect);
                            highlight.setTextMarkupAnnotationType(PdfTextMarkupAnnotationType.Highlight);
                            highlight.setTextMarkupColor(new PdfRGBColor(new Color(252, 0, 0)));
                            page.getAnnotations().add(highlight);
                        }
                    }
                }
            }
                page.getCanvas().restore(state);
        }
        // The file is saved before close and dispose release the document; the input stream is
        // closed last.
        pdf.saveToFile(outputPath, FileFormat.PDF);
        pdf.close();
        pdf.dispose();
        inputStream.close();
        return outputPath;
    }




}
