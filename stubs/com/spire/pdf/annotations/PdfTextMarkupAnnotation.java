// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.annotations;

import java.awt.geom.Rectangle2D;

import com.spire.pdf.graphics.PdfRGBColor;

/**
 * An annotation that marks text on a page, e.g. a highlight.
 */
public class PdfTextMarkupAnnotation
{
    private final Rectangle2D bounds;

    private PdfTextMarkupAnnotationType textMarkupAnnotationType = PdfTextMarkupAnnotationType.Highlight;

    private PdfRGBColor textMarkupColor;

    /**
     * @param bounds the marked area, in points from the page's top left corner
     */
    public PdfTextMarkupAnnotation(Rectangle2D bounds)
    {
        this.bounds = bounds;
    }

    public Rectangle2D getBounds()
    {
        return bounds;
    }

    public PdfTextMarkupAnnotationType getTextMarkupAnnotationType()
    {
        return textMarkupAnnotationType;
    }

    public void setTextMarkupAnnotationType(PdfTextMarkupAnnotationType textMarkupAnnotationType)
    {
        this.textMarkupAnnotationType = textMarkupAnnotationType;
    }

    public PdfRGBColor getTextMarkupColor()
    {
        return textMarkupColor;
    }

    public void setTextMarkupColor(PdfRGBColor textMarkupColor)
    {
        this.textMarkupColor = textMarkupColor;
    }
}
