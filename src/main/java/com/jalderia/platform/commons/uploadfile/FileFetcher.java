/*
 * Resolves a URL to a file; a null result means this fetcher does not handle it.
 */
package com.jalderia.platform.commons.uploadfile;

public interface FileFetcher
{
    public FetchedFile getFile(String url) throws Exception;
}
