// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.annotations;

/**
 * How a text markup annotation marks its text.
 */
public enum PdfTextMarkupAnnotationType
{
    /**
     * A colored background behind the text.
     */
    Highlight
}
