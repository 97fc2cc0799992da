// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf;

import java.util.Iterator;

import com.spire.ms.System.Collections.IEnumerator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * The pages of a PDF document.
 */
public class PdfPageCollection
{
    private final PDDocument document;

    PdfPageCollection(PDDocument document)
    {
        this.document = document;
    }

    /**
     * Walks the pages in order; each item is a {@link PdfPageBase}.
     */
    public IEnumerator iterator()
    {
        final Iterator<PDPage> pages = document.getPages().iterator();
        return new IEnumerator()
        {
            private int index;

            @Override
            public boolean hasNext()
            {
                return pages.hasNext();
            }

            @Override
            public Object next()
            {
                return new PdfPageBase(document, pages.next(), index++);
            }
        };
    }
}
