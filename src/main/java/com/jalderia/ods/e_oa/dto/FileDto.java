/*
 * Holds converted file content with its extension, both passed to the constructor and replaceable
 * by setters; neither value is checked, so either may be null.
 */
package com.jalderia.ods.e_oa.dto;

import net.cyan.commons.util.Inputable;

/**
 * 转换后的签批文件内容及其文件类型（如pdf、ofd），转换失败时内容可能为空
 */
public class FileDto
{
    /**
     * 文件内容
     */
    private Inputable inputable;

    /**
     * 文件类型，即扩展名，不带点
     */
    private String ext;

    public FileDto(Inputable inputable, String ext)
    {
        this.inputable = inputable;
        this.ext = ext;
    }

    public Inputable getInputable()
    {
        return inputable;
    }

    public void setInputable(Inputable inputable)
    {
        this.inputable = inputable;
    }

    public String getExt()
    {
        return ext;
    }

    public void setExt(String ext)
    {
        this.ext = ext;
    }
}
