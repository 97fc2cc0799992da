// Stand-in for Spire PDF: declared from its callers.
package com.spire.ms.System.Collections;

import java.util.Iterator;

/**
 * Walks the items of a collection, e.g. the pages of a PDF document.
 */
public interface IEnumerator extends Iterator<Object>
{
}
