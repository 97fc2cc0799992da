// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.graphics;

/**
 * The drawing surface of a page. The stand-in draws nothing; it only keeps the saved states.
 */
public class PdfCanvas
{
    /**
     * Saves the canvas's state.
     *
     * @return the state, to give back to {@link #restore(PdfGraphicsState)}
     */
    public PdfGraphicsState save()
    {
        return new PdfGraphicsState();
    }

    /**
     * Puts the canvas back in a saved state.
     */
    public void restore(PdfGraphicsState state)
    {
    }
}
