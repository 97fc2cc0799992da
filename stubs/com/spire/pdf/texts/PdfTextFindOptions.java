// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.texts;

import java.util.EnumSet;

/**
 * Options of a text search.
 */
public class PdfTextFindOptions
{
    private EnumSet<TextFindParameter> textFindParameter = EnumSet.noneOf(TextFindParameter.class);

    public EnumSet<TextFindParameter> getTextFindParameter()
    {
        return textFindParameter;
    }

    public void setTextFindParameter(EnumSet<TextFindParameter> textFindParameter)
    {
        this.textFindParameter = textFindParameter;
    }
}
