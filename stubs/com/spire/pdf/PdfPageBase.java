// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf;

import com.spire.pdf.annotations.PdfAnnotationCollection;
import com.spire.pdf.graphics.PdfCanvas;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * A page of a PDF document: its canvas and its annotations.
 */
public class PdfPageBase
{
    private final PDDocument document;

    private final PDPage page;

    private final int index;

    private final PdfCanvas canvas = new PdfCanvas();

    PdfPageBase(PDDocument document, PDPage page, int index)
    {
        this.document = document;
        this.page = page;
        this.index = index;
    }

    /**
     * The document the page belongs to, in the served PDFBox library.
     */
    public PDDocument getDocument()
    {
        return document;
    }

    /**
     * The page in the served PDFBox library.
     */
    public PDPage getPage()
    {
        return page;
    }

    /**
     * The page's place in the document, from 0.
     */
    public int getIndex()
    {
        return index;
    }

    public PdfCanvas getCanvas()
    {
        return canvas;
    }

    public PdfAnnotationCollection getAnnotations()
    {
        return new PdfAnnotationCollection(this);
    }
}
