// Stand-in for Spire PDF: declared from its callers.
package com.spire.pdf.texts;

/**
 * How text is matched when it is searched for.
 */
public enum TextFindParameter
{
    /**
     * Upper and lower case match each other.
     */
    IgnoreCase
}
