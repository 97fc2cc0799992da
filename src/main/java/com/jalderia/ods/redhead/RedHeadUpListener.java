/*
 * Callback contract that receives a file name for red-head upload handling.
 */
package com.jalderia.ods.redhead;

/**
 * 红头文上传文件监听
 */
public interface RedHeadUpListener
{
    void upFile(String fileName) throws Exception;
}
