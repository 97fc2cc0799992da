/*
 * Converts an arbitrary source object into a FileItem, and may throw.
 */
package com.jalderia.platform.commons.filestore;

/**
 * 文件资源项转换器，将某类资源转换为文件资源
 */
public interface FileItemTransformer
{
    FileItem transform(Object source) throws Exception;
}
