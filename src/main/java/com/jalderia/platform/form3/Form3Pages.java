/*
 * Holds the ordered pages of a form and finds a page by id with a linear scan.
 */
package com.jalderia.platform.form3;

import java.util.List;

public class Form3Pages
{
    private List<Form3Page> pages;

    public List<Form3Page> getPages()
    {
        return pages;
    }

    public void setPages(List<Form3Page> pages)
    {
        this.pages = pages;
    }

    public Form3Page getPage(String id)
    {
        for (Form3Page page : pages)
        {
            // Returns the first page whose id matches, or null if none does.
            if (page.getId().equals(id))
                return page;
        }

        return null;
    }
}
