/*
 * getUploadFile copies the current request's upload into a CacheData buffer. It takes the first
 * multipart part that has a file name, or otherwise the whole request body. uploadFile writes a
 * given file into the fileupload folder under the system temp path, using a random name, and
 * returns the resulting path.
 */
package com.jalderia.platform.commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.io.CacheData;

/**
 * 文件上传服务：读取当前请求上传的文件，保存上传的文件
 */
public class FileUploadService
{
    /**
     * 上传文件保存在临时目录下的这个子目录中
     */
    private static final String UPLOAD_DIR = "fileupload";

    public FileUploadService()
    {
    }

    /**
     * 获取当前请求上传的文件：multipart请求取第一个文件，其他请求取整个请求体；没有内容时返回null
     *
     * @return 上传的文件内容
     * @throws Exception 读取请求失败
     */
    public static Inputable getUploadFile() throws Exception
    {
        RequestContext context = RequestContext.getContext();
        // Outside a request context there is nothing to read, so null is returned.
        if (context == null)
            return null;

        HttpServletRequest request = context.getRequest();

        InputStream in = null;
        String contentType = request.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/"))
        {
            for (Part part : request.getParts())
            {
                // Parts without a submitted file name are plain form fields and are passed over.
                // If no part has a name, in stays null and null is returned.
                if (part.getSubmittedFileName() != null)
                {
                    in = part.getInputStream();
                    break;
                }
            }
        }
        else
        {
            in = request.getInputStream();
        }

        if (in == null)
            return null;

        CacheData data = new CacheData();
        long size = 0;
        try
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                data.write(buffer, 0, n);
                size += n;
            }
        }
        finally
        {
            in.close();
        }

        // A body or file of zero bytes gives null, the same as no upload at all.
        if (size == 0)
            return null;

        return data;
    }

    /**
     * 把文件保存到上传目录中，文件名为新生成的uuid加原扩展名
     *
     * @param file 要保存的文件
     * @return 保存后的文件路径
     * @throws Exception 保存失败
     */
    public String uploadFile(InputFile file) throws Exception
    {
        File dir = new File(SystemConfig.getInstance().getTempPath(), UPLOAD_DIR);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new SystemException("cannot create upload directory " + dir.getPath());

        // If getExtName yields pdf, the name becomes the 32-character uuid plus .pdf. A null name
        // or an empty extension leaves the bare uuid. Two uploads with the same original name
        // still land in different files.
        String extName = file.getName() == null ? null : IOUtils.getExtName(file.getName());
        String fileName = Tools.getUUID();
        if (!StringUtils.isEmpty(extName))
            fileName += "." + extName;

        File target = new File(dir, fileName);
        try (InputStream in = file.getInputable().getInputStream(); OutputStream out = new FileOutputStream(target))
        {
            IOUtils.copyStream(in, out);
        }

        return target.getPath();
    }
}
