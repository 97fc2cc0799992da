/*
 * Page and coordinates are primitives that default to 0, so a Position that is never filled points
 * at page 0, below the 1-based range.
 */
package com.jalderia.thirdparty.digitalgd.seal;

/**
 * 印章在文件中的位置：页码和坐标
 */
public class Position
{
    /**
     * 页码，从1开始
     */
    private int page;

    /**
     * The coordinates are floats, so fractional positions are kept.
     */
    private float x;

    private float y;

    public Position()
    {
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }
}
