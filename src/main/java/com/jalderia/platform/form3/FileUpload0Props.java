package com.jalderia.platform.form3;

/**
 * Plain bean of upload settings on top of ValueProps: a read-only flag, which starts false, plus
 * size and count limits.
 */
public class FileUpload0Props extends ValueProps
{
    private boolean readOnly;

    /**
     * Starts at 200; neither this nor maxNumber is range-checked by its setter, so zero or
     * negative values are stored as given.
     */
    private int maxSize = 200;

    private int maxNumber = 100;

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public int getMaxNumber()
    {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber)
    {
        this.maxNumber = maxNumber;
    }
}
