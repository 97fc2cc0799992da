/*
 * One item of the signing response list; its path is what the download calls fetch.
 */
package com.jalderia.thirdparty.digitalgd.seal;

public class LayoutPath
{
    private String layoutPath;

    public String getLayoutPath()
    {
        return layoutPath;
    }

    public void setLayoutPath(String layoutPath)
    {
        this.layoutPath = layoutPath;
    }
}
