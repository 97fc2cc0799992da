// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document, loaded from a stream, changed page by page and saved to a file. The stand-in
 * keeps the document in the served PDFBox library.
 */
public class PdfDocument
{
    private PDDocument document;

    /**
     * Loads the document from a stream, replacing the one this object held.
     *
     * @throws IOException when the stream is not a readable PDF
     */
    public void loadFromStream(InputStream in) throws IOException
    {
        close();
        document = PDDocument.load(in);
    }

    /**
     * The document's pages, in order.
     */
    public PdfPageCollection getPages()
    {
        return new PdfPageCollection(getDocument());
    }

    /**
     * Saves the document to a file.
     *
     * @param path   the file's path
     * @param format the format; only {@link FileFormat#PDF} is written
     * @throws IOException when the file cannot be written
     */
    public void saveToFile(String path, FileFormat format) throws IOException
    {
        // Other formats throw here; Spire PDF converts to them instead.
        if (format != FileFormat.PDF)
            throw new UnsupportedOperationException("stand-in: only PDF is written, not " + format);

        getDocument().save(path);
    }

    /**
     * Closes the document; it can no longer be used.
     */
    public void close() throws IOException
    {
        if (document != null)
        {
            PDDocument d = document;
            document = null;
            d.close();
        }
    }

    /**
     * Releases what the document holds; the same as {@link #close()} when it is still open.
     */
    public void dispose() throws IOException
    {
        close();
    }

    private PDDocument getDocument()
    {
        if (document == null)
            throw new IllegalStateException("no document loaded");

        return document;
    }
}
