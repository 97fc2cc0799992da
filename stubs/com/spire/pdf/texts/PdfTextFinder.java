// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.texts;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.spire.pdf.PdfPageBase;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Finds text on a page. The page's characters are read in reading order, with a blank between
 * words and a line break between lines, so a search text matches within a line and across words.
 */
public class PdfTextFinder
{
    private final PdfPageBase page;

    public PdfTextFinder(PdfPageBase page)
    {
        this.page = page;
    }

    /**
     * Finds every place of a text on the page, from the top; places do not overlap.
     *
     * @param text    the text to find
     * @param options how to match it; null matches case exactly
     * @return the places, each with the rectangles it covers
     * @throws IOException when the page cannot be read
     */
    public List<PdfTextFragment> find(String text, PdfTextFindOptions options) throws IOException
    {
        List<PdfTextFragment> result = new ArrayList<PdfTextFragment>();
        if (text == null || text.isEmpty())
            return result;

        boolean ignoreCase = options != null && options.getTextFindParameter() != null
                && options.getTextFindParameter().contains(TextFindParameter.IgnoreCase);

        // Each character of the page's text, and the glyph it came from (null for separators).
        final StringBuilder chars = new StringBuilder();
        final List<TextPosition> glyphs = new ArrayList<TextPosition>();

        PDFTextStripper stripper = new PDFTextStripper()
        {
            @Override
            protected void writeString(String string, List<TextPosition> textPositions)
            {
                for (TextPosition position : textPositions)
                {
                    String unicode = position.getUnicode();
                    for (int i = 0; i < unicode.length(); i++)
                    {
                        chars.append(unicode.charAt(i));
                        glyphs.add(position);
                    }
                }
            }

            @Override
            protected void writeWordSeparator()
            {
                chars.append(' ');
                glyphs.add(null);
            }

            @Override
            protected void writeLineSeparator()
            {
                chars.append('\n');
                glyphs.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(page.getIndex() + 1);
        stripper.setEndPage(page.getIndex() + 1);
        stripper.writeText(page.getDocument(), new StringWriter());

        String content = chars.toString();
        int length = text.length();
        int i = 0;
        while (i + length <= content.length())
        {
            if (content.regionMatches(ignoreCase, i, text, 0, length))
            {
                result.add(new PdfTextFragment(toBounds(glyphs.subList(i, i + length))));
                i += length;
            }
            else
                i++;
        }

        return result;
    }

    /**
     * One rectangle for each line the glyphs are on, in points from the page's top left corner.
     */
    private static Rectangle2D[] toBounds(List<TextPosition> glyphs)
    {
        List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
        Rectangle2D line = null;
        float baseline = 0;

        for (TextPosition glyph : glyphs)
        {
            if (glyph == null)
                continue;

            float height = Math.max(glyph.getHeightDir(), 1f);
            Rectangle2D box = new Rectangle2D.Float(glyph.getXDirAdj(), glyph.getYDirAdj() - height,
                    glyph.getWidthDirAdj(), height);

            // A glyph whose baseline is more than half its height away starts a new line.
            if (line != null && Math.abs(glyph.getYDirAdj() - baseline) <= height / 2)
            {
                line.add(box);
            }
            else
            {
                line = box;
                baseline = glyph.getYDirAdj();
                bounds.add(line);
            }
        }

        return bounds.toArray(new Rectangle2D[0]);
    }
}
