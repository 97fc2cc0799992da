// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.graphics;

import java.awt.Color;

/**
 * An RGB color.
 */
public class PdfRGBColor
{
    private final Color color;

    public PdfRGBColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }
}
