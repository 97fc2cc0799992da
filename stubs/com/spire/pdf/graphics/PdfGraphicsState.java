// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.graphics;

/**
 * A saved state of a canvas, given back to {@link PdfCanvas#restore(PdfGraphicsState)}.
 */
public class PdfGraphicsState
{
    PdfGraphicsState()
    {
    }
}
