// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf;

/**
 * The formats a document can be saved in.
 */
public enum FileFormat
{
    /**
     * Spire PDF has further formats, such as DOCX.
     */
    PDF
}
