// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.texts;

import java.awt.geom.Rectangle2D;

/**
 * A piece of text found on a page, with the rectangles it covers (one a line), in points from the
 * page's top left corner.
 */
public class PdfTextFragment
{
    private final Rectangle2D[] bounds;

    public PdfTextFragment(Rectangle2D[] bounds)
    {
        this.bounds = bounds;
    }

    public Rectangle2D[] getBounds()
    {
        return bounds;
    }
}
