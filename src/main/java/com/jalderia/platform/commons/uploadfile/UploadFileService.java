/*
 * Uploads a file named by a URL through a caller-supplied FileUploader and records the result.
 * Repeated calls for the same key and target then reuse the earlier fileId while it is unexpired
 * and the source has not changed since. Content comes from the first registered FileFetcher that
 * recognises the URL. Otherwise it is fetched from this same server over loopback, proxied within
 * the current request. save posts a file plus the current request's parameters to a local URL and
 * streams the reply to the current response. Both network paths need an active RequestContext.
 */
package com.jalderia.platform.commons.uploadfile;

import com.jalderia.platform.commons.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.httpclient.HttpForm;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.Wrapper;
import net.cyan.commons.util.io.CacheData;
import net.cyan.commons.util.io.HttpProxyRewriter;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.Inject;

/**
 * 上传一个本地或网络文件
 *
 */
public class UploadFileService
{
    /**
     * Tried in list order, and the first non-null result wins; null-checked before each use.
     */
    @BeanList
    private List<FileFetcher> providers;

    @Inject
    private UploadFileDao dao;

    /**
     * 上传一个本地或网络文件，如果之前已经上传过了，则会把之前的fileId直接返回
     *
     * @param url      文件的url地址，先由FileFetcher获取文件，获取不到则从本地系统获取文件
     * @param fileName 最后发布的文件名，如果不填就取原文件名
     * @param target   存在哪里，由需要存的软件自己约定
     * @param uploader 实际的上传工具
     * @return String 上传文件成功后的fileId
     */
    public String uploadFile(String url, String fileName, String target, FileUploader uploader) throws Exception
    {
        FetchedFile fetchedFile = null;

        if (providers != null)
        {
            for (FileFetcher provider : providers)
            {
                fetchedFile = provider.getFile(url);
                if (fetchedFile != null)
                    break;
            }
        }


        String logicUrl = null;
        if (fetchedFile != null)
            logicUrl = fetchedFile.getFileId();

        // Without a fetcher id, the key is the URL with volatile parameters stripped, so repeated
        // calls share one record: /a?x=1&menuId$=7&$$time$$=99 becomes /a?x=1.
        if (logicUrl == null)
            logicUrl = url.replaceAll("[&?]menuId\\$=[0-9]+", "").replaceAll("[&?]\\$\\$time\\$\\$=[0-9]+", "");

        UploadedFile uploadedFile = dao.getUploadedFile(logicUrl, target);

        if (uploadedFile != null)
        {
            Date invalidTime = uploadedFile.getInvalidTime();
            // A null invalidTime means the record never expires.
            if (invalidTime == null || System.currentTimeMillis() < invalidTime.getTime())
            {
                // The stored id is reused when there is no fetched file or no change time, or when
                // the file last changed before the recorded upload.
                if (fetchedFile == null || fetchedFile.getLastTime() == null
                        || fetchedFile.getLastTime().before(uploadedFile.getUploadTime()))
                    return uploadedFile.getFileId();
            }
        }

        InputFile file = null;

        // The fetched file keeps its own name, unless fileName was given; then the same content is
        // rewrapped under that name.
        if (fetchedFile != null)
        {
            file = fetchedFile.getFile();

            if (StringUtils.isEmpty(fileName))
                fileName = file.getName();
            else
                file = new InputFile(file.getInputable(), fileName);
        }

        // Reached when no fetcher matched, so the URL is requested from this server itself.
        if (file == null)
        {
            // A holder is needed because the anonymous subclass can capture only effectively final
            // locals, yet must report a name found in the response headers.
            final Wrapper<String> fileNameWrapper = new Wrapper<String>(fileName);

            final HttpServletRequest request = RequestContext.getContext().getRequest();

            final CacheData cacheData = new CacheData();
            // This override copies the response body of the local request into cacheData.
            HttpProxyRewriter rewriter = new HttpProxyRewriter(toLocalUrl(request, url))
            {
                protected void processResult(HttpURLConnection connection, InputStream in,
                                             HttpServletRequest request, HttpServletResponse response)
                        throws IOException
                {
                    // An explicit fileName wins; otherwise the name is taken from
                    // Content-Disposition when present, and it may stay empty.
                    if (StringUtils.isEmpty(fileNameWrapper.getValue()))
                    {
                        String disposition = connection.getHeaderField("Content-Disposition");
                        if (!StringUtils.isEmpty(disposition))
                            fileNameWrapper.setValue(WebUtils.getFileNameFromContentDisposition(disposition));
                    }

                    IOUtils.copyStream(in, cacheData);
                }
            };

            // No response is passed, because processResult captures the body into cacheData.
            rewriter.rewrite(request, null);

            if (StringUtils.isEmpty(fileName))
                fileName = fileNameWrapper.getValue();

            file = new InputFile(cacheData, fileName);
        }

        // The uploader decides where the content goes and reports the fileId and expiry.
        UploadResult uploadResult = uploader.upload(file);

        String resultFileId = uploadResult.getFileId();

        // Stores the result so a later call with the same key and target can reuse this fileId
        // until its invalidTime.
        updateUploadFile(logicUrl, target, resultFileId, uploadResult.getInvalidTime());

        return resultFileId;
    }

    /**
     * 更新网络地址对应的上传文件
     *
     * @param url         原网络地址
     * @param target      存储目标
     * @param fileId      上传后得到的fileId
     * @param invalidTime 有效期
     */
    public void updateUploadFile(String url, String target, String fileId, Date invalidTime) throws Exception
    {
        // Derives the key as uploadFile does: the first fetcher's id, or else the URL with the
        // menuId$ and $$time$$ parameters removed.
        FetchedFile fetchedFile = null;

        if (providers != null)
        {
            for (FileFetcher provider : providers)
            {
                fetchedFile = provider.getFile(url);
                if (fetchedFile != null)
                    break;
            }
        }

        String logicUrl = null;
        if (fetchedFile != null)
            logicUrl = fetchedFile.getFileId();

        if (logicUrl == null)
            logicUrl = url.replaceAll("[&?]menuId\\$=[0-9]+", "").replaceAll("[&?]\\$\\$time\\$\\$=[0-9]+", "");

        UploadedFile uploadedFile = new UploadedFile();
        uploadedFile.setUrl(logicUrl);
        uploadedFile.setTarget(target);
        uploadedFile.setFileId(fileId);
        // uploadFile compares this time with the fetched file's last change to decide whether to
        // reuse the record.
        uploadedFile.setUploadTime(new Date());
        uploadedFile.setInvalidTime(invalidTime);

        dao.save(uploadedFile);
    }

    /**
     * 保存文件
     *
     * @param url       目标URL
     * @param file      待保存的文件
     * @param fieldName 文件对应的字段名
     */
    public void save(String url, InputFile file, String fieldName) throws Exception
    {
        // The current request supplies the parameters and the port; the current response receives
        // the target's reply.
        final HttpServletRequest request = RequestContext.getContext().getRequest();
        HttpServletResponse response = RequestContext.getContext().getResponse();
        final HttpForm form = new HttpForm();
        form.setCharset("UTF-8");
        form.addParameter(fieldName, file);

        // Forwards every other request parameter except url, fileId and fieldName, keeping each
        // value of multi-valued ones.
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet())
        {
            String name = entry.getKey();
            if (!"url".equals(name) && !"fileId".equals(name) && !"fieldName".equals(name))
            {
                for (String value : entry.getValue())
                {
                    form.addParameter(name, value);
                }
            }
        }

        HttpProxyRewriter rewriter = new HttpProxyRewriter(toLocalUrl(request, url))
        {
            protected void copyInputHeader(String headerName, HttpServletRequest request, URLConnection connection)
                    throws IOException
            {
                // The incoming Content-Type is replaced by the form's own, because the body sent
                // is the form, not the incoming request body.
                if ("Content-Type".equalsIgnoreCase(headerName))
                    connection.addRequestProperty("Content-Type", form.getContentType());
                else
                    super.copyInputHeader(headerName, request, connection);
            }

            // Writes the form instead of the incoming body; non-IO failures are logged and
            // rethrown as IOException to fit this signature.
            protected void copyInputStream(HttpServletRequest request, URLConnection connection, OutputStream out)
                    throws IOException
            {
                try
                {
                    form.write(out);
                } catch (IOException ex)
                {
                    throw ex;
                } catch (Exception ex)
                {
                    Tools.log(ex);
                    throw new IOException(ex);
                }

                out.flush();
            }
        };

        rewriter.rewrite(request, response);
    }

    private static String toLocalUrl(HttpServletRequest request, String url)
    {
        // Accepts only server-relative paths such as /files/a.pdf; null or absolute URLs throw.
        if (url == null || !url.startsWith("/"))
            throw new IllegalArgumentException("invalid url:" + url);

        return "http://127.0.0.1:" + request.getLocalPort() + url;
    }
}
