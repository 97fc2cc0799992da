/*
 * Holds the user-file module's settings, each field filled from the named configuration entry
 * through @ConfigValue. When an entry is missing, its defaultValue is used. Plain getters and
 * setters expose the values and do no checking.
 */
package com.jalderia.oa.userfile;

import com.jalderia.platform.annotation.ConfigValue;

public class UserFileCommonConfig
{
    /**
     * The default library size (102400) is ten times the default upload size (10240). The unit is
     * not stated in this code.
     */
    @ConfigValue(name = "OAUSERFILE_LIBRARYSIZE", defaultValue = "102400")
    private Integer librarySize;

    @ConfigValue(name = "OAUSERFILE_UPLOADSIZE", defaultValue = "10240")
    private Integer uploadSize;

    /**
     * Both refusal settings default to the empty string.
     */
    @ConfigValue(name = "OAUSERFILE_REFUSETAG",defaultValue = "")
    private String refuseTag;

    @ConfigValue(name = "OAUSERFILE_REFUSEWORD", defaultValue = "")
    private String refuseWord;



    public Integer getLibrarySize()
    {
        return librarySize;
    }

    public void setLibrarySize(Integer librarySize)
    {
        this.librarySize = librarySize;
    }

    public Integer getUploadSize()
    {
        return uploadSize;
    }

    public void setUploadSize(Integer uploadSize)
    {
        this.uploadSize = uploadSize;
    }

    public String getRefuseTag()
    {
        return refuseTag;
    }

    public void setRefuseTag(String refuseTag)
    {
        this.refuseTag = refuseTag;
    }

    public String getRefuseWord()
    {
        return refuseWord;
    }

    public void setRefuseWord(String refuseWord)
    {
        this.refuseWord = refuseWord;
    }
}
