// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.annotations;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

import com.spire.pdf.PdfPageBase;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;

/**
 * The annotations of a page.
 */
public class PdfAnnotationCollection
{
    private final PdfPageBase page;

    public PdfAnnotationCollection(PdfPageBase page)
    {
        this.page = page;
    }

    /**
     * Adds a text markup annotation to the page, with its appearance, so that viewers show it.
     *
     * @throws IOException when the page's annotations cannot be read
     */
    public void add(PdfTextMarkupAnnotation annotation) throws IOException
    {
        PDPage pdPage = page.getPage();

        // The annotation's bounds are measured from the top left corner of the page's crop box,
        // PDF coordinates from the bottom left.
        PDRectangle box = pdPage.getCropBox();
        Rectangle2D bounds = annotation.getBounds();
        float left = box.getLowerLeftX() + (float) bounds.getMinX();
        float right = box.getLowerLeftX() + (float) bounds.getMaxX();
        float top = box.getUpperRightY() - (float) bounds.getMinY();
        float bottom = box.getUpperRightY() - (float) bounds.getMaxY();

        // This stub always makes a highlight and ignores the annotation's type; Spire PDF also
        // draws underline and strike-out markups.
        PDAnnotationTextMarkup markup = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_HIGHLIGHT);
        markup.setRectangle(new PDRectangle(left, bottom, right - left, top - bottom));
        markup.setQuadPoints(new float[] {left, top, right, top, left, bottom, right, bottom});

        Color color = annotation.getTextMarkupColor() == null ? Color.YELLOW
                : annotation.getTextMarkupColor().getColor();
        markup.setColor(new PDColor(color.getRGBColorComponents(null), PDDeviceRGB.INSTANCE));
        markup.constructAppearances(page.getDocument());

        List<PDAnnotation> annotations = pdPage.getAnnotations();
        annotations.add(markup);
        pdPage.setAnnotations(annotations);
    }
}
