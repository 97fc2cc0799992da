// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.graphics;

/**
 * A pen: the color and width of drawn lines.
 */
public class PdfPen
{
    private final PdfRGBColor color;

    private final float width;

    public PdfPen(PdfRGBColor color, float width)
    {
        this.color = color;
        this.width = width;
    }
}
