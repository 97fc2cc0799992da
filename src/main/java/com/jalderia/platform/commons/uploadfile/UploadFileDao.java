/*
 * Data access for upload records, loading one by its URL and target as the key.
 */
package com.jalderia.platform.commons.uploadfile;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class UploadFileDao extends GeneralDao
{
    @LoadByKey
    public abstract UploadedFile getUploadedFile(String url, String target) throws Exception;
}
