/*
 * PDFBox helpers that merge PDF streams into one PDF held in memory, delete one page, stamp page
 * numbers, and overlay one PDF on another. All except the merge read a source path and save to
 * targetPath. deletePage and addPageNumText return false without writing anything when the source
 * path is missing or is a directory, and deletePage also returns false when the page number
 * exceeds the page count. Load and save failures come out as IOException.
 */
package com.jalderia.tools.common;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cyan.commons.util.InputFile;

import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

public class PDFUtils {
    /**
     * 合并pdf文件
     *
     * @param inputStreams 被合并的pdf文件流
     * @return 合并后的文件，无输入时返回null
     */
    public static InputFile mergeFile(List<InputStream> inputStreams) throws IOException {
        // A null or empty list gives null. Every stream is loaded before any merging starts, so
        // one unreadable stream fails the whole call before the output document is created.
        if (inputStreams != null && inputStreams.size() > 0) {
            List<PDDocument> documents = new ArrayList<>();
            for (InputStream file : inputStreams) {
                PDDocument pdDocument = PDDocument.load(file);
                documents.add(pdDocument);

            }
            PDFMergerUtility pdfMerger = new PDFMergerUtility();
            PDDocument pdDocument = new PDDocument();
            // 读取被合并的文件
            for (PDDocument document : documents) {
                // Pages are appended in list order, and each source is closed right after its
                // pages are copied.
                pdfMerger.appendDocument(pdDocument, document);
                document.close();
            }
            //合并后的输出流
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            pdDocument.save(outputStream);
            // The merged bytes are kept fully in memory and returned under the fixed name
            // "合并.pdf".
            InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            pdDocument.close();
            return new InputFile(inputStream, "合并.pdf");
        }
        return null;
    }

    /**
     * 删除页
     *
     * @param filePath      文件路径
     * @param targetPageNum 目标页
     * @param targetPath    目标路径
     * @return 是否删除成功
     */
    public static boolean deletePage(String filePath, Integer targetPageNum, String targetPath) throws IOException {
        File inputFile = new File(filePath);
        if (!inputFile.exists() || inputFile.isDirectory()) {
            return false;
        }
        PDDocument pdf = PDDocument.load(inputFile);
        int numberOfPages = pdf.getNumberOfPages();
        // 页码从0开始，-1
        if (targetPageNum <= numberOfPages) {
            pdf.removePage(targetPageNum - 1);
            pdf.save(targetPath);
            pdf.close();
            return true;
        }
        pdf.close();
        return false;
    }

    /**
     * 在每一页的底部加上页码，奇数页在右下角，偶数页在左下角
     */
    public static boolean addPageNumText(String tempPdfPath, String targetPath) throws IOException {
        // PDF文档页码处理
        File pdfFile = new File(tempPdfPath);
        if (!pdfFile.exists() || pdfFile.isDirectory()) {
            return false;
        } else {
            PDDocument doc = PDDocument.load(pdfFile);
            int pageSize = doc.getNumberOfPages();
            // Marks the document to be saved without the source's encryption.
            doc.setAllSecurityToBeRemoved(true);
            for (int i = 0; i < pageSize; i++) {
                PDPage page = doc.getPage(i);
                // APPEND adds the new drawing after the existing content. The last flag resets the
                // graphics state first, so transforms left by the page do not move or scale the
                // number.
                PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
                String ts = String.valueOf(i + 1);
                PDType1Font font = PDType1Font.TIMES_BOLD;
                cs.setNonStrokingColor(Color.BLACK);
                //创建PDExtendedGraphicsState对象
                PDExtendedGraphicsState graphicsState = new PDExtendedGraphicsState();
                //设置透明度
                graphicsState.setNonStrokingAlphaConstant(0.8f);
                //设置alpha来源标志
                graphicsState.setAlphaSourceFlag(true);
                //将透明度应用于内容流
                cs.setGraphicsStateParameters(graphicsState);
                cs.beginText();
                //i % 2 == 0 正面 i % 2 == 1 背面
                if (i % 2 == 0) {
                    cs.setTextMatrix(Matrix.getRotateInstance(0, page.getMediaBox().getWidth() - 20, 20));
                } else {
                    cs.setTextMatrix(Matrix.getRotateInstance(0, 20, 15));
                }
                float fontSize = 20;
                cs.setFont(font, fontSize);
                cs.showText(ts);
                cs.endText();
                cs.close();
            }
            doc.save(targetPath);
            doc.close();
            return true;
        }
    }

    /**
     * 叠加pdf文件
     */
    public static boolean insertOverlay(String filePath, InputStream is, String targetPath) throws IOException {
        PDDocument load = PDDocument.load(new File(filePath));
        PDDocument ovl = PDDocument.load(is);
        Overlay overlay = new Overlay();
        HashMap<Integer, PDDocument> overlayGuide = new HashMap<>();
        // Key 1 maps the first page of the input to the overlay document; FOREGROUND draws the
        // overlay above the existing content.
        overlayGuide.put(1, ovl);
        overlay.setInputPDF(load);
        overlay.setOverlayPosition(Overlay.Position.FOREGROUND);
        PDDocument res = overlay.overlayDocuments(overlayGuide);
        res.save(targetPath);
        res.close();
        // Returns true on every normal return; failures only appear as IOException.
        return true;
    }
}
