/*
 * Request parser used only when the query parameter $king-grid$ equals "true". Its file loader
 * reads a binary body in this order: a 64-byte header of four 16-character numeric fields, the
 * parameter section, an optional error text, then the file bytes. Parameters go onto a
 * BaseFileUploadRequest wrapper, which is returned in place of the original request. The file is
 * stored under the field named by $fileFieldName$ with the name from $fileName$.
 */
package com.jalderia.thirdparty.kinggrid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.fileupload.AbstractFileLoader;
import net.cyan.arachne.fileupload.BaseFileUploadRequest;
import net.cyan.arachne.fileupload.FileLoader;
import net.cyan.arachne.fileupload.FileUploadException;
import net.cyan.arachne.fileupload.FileUploadProgress;
import net.cyan.arachne.request.DefaultRequestParser;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.io.Base64;
import net.cyan.commons.util.io.CacheData;
import net.cyan.commons.util.io.WebUtils;

public class KingGridMsgParser extends DefaultRequestParser
{
    public boolean accept(HttpServletRequest request, String contentType)
    {
        return "true".equals(request.getParameter("$king-grid$"));
    }

    protected FileLoader createFileLoader() throws Exception
    {
        return new AbstractFileLoader()
        {
            public HttpServletRequest init(HttpServletRequest request, FileUploadProgress info,
                                           boolean fileSizeLimitExceeded) throws Exception
            {
                InputStream in = request.getInputStream();

                // An oversized body is read to the end and thrown away, and the original request
                // comes back with no parameters and no file.
                if (fileSizeLimitExceeded)
                {
                    //如果文件过大，超出了大小限制，就从流中读取并抛弃它们
                    IOUtils.readStream(in);
                    return request;
                }

                String fileFieldName = request.getParameter("$fileFieldName$");
                String fileName = request.getParameter("$fileName$");

                String charset = WebUtils.getCharset(request);

                BaseFileUploadRequest fileUploadRequest = new BaseFileUploadRequest(request);

                /*
                字节数	长度	描述
                0-15	16	版本标识
                16-31	16	参数部分的长度
                32-47	16	错误信息的长度
                48-63	16	文件长度
               */
                String headString = IOUtils.readString(in, 64, "UTF-8");
                headString.substring(0, 15);
                // Each header field is numeric text padded with spaces, so it is trimmed before
                // parsing; non-numeric text throws NumberFormatException.
                int bodySize = Integer.parseInt(headString.substring(16, 31).trim());
                int errorSize = Integer.parseInt(headString.substring(32, 47).trim());
                int fileSize = Integer.parseInt(headString.substring(48, 63).trim());

                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                String fieldName = null;

                // Bytes collect in out. The first '=' ends the name, and any later '=' stays in
                // the value, so Base64 padding is kept. A '\r' ends the pair, and the byte after
                // it (the '\n') is skipped but still counted in i. Example: "a=SGk=\r\n" gives
                // name "a" and Base64 text "SGk=", which is decoded and then turned into text with
                // the request charset. A last pair with no '\r' inside bodySize is never added.
                for (int i = 0; i < bodySize; i++)
                {
                    byte b = IOUtils.readByte(in);
                    if (b == '\r')
                    {
                        if (++i < bodySize)
                            IOUtils.readByte(in);

                        String value;
                        // A line with no '=' becomes a parameter whose name is the whole line and
                        // whose value is empty.
                        if (fieldName == null)
                        {
                            fieldName = out.toString(charset);
                            value = "";
                        }
                        else
                            value = new String(Base64.base64ToByteArray(out.toString("UTF-8")), charset);

                        fileUploadRequest.addParameter(fieldName, value);
                        fieldName = null;
                        out.reset();
                    }
                    else if (b == '=')
                    {
                        if (fieldName == null)
                        {
                            fieldName = out.toString(charset);
                            out.reset();
                        }
                        else
                            out.write(b);
                    }
                    else
                        out.write(b);
                }

                // A non-empty error section ends parsing with its text as the message, and the
                // file bytes are not read.
                if (errorSize > 0)
                    throw new FileUploadException(IOUtils.readString(in, errorSize, charset));

                CacheData cacheData = new CacheData();
                // Copies exactly fileSize bytes into the cache. flushData is called before the
                // cache is wrapped as an InputFile.
                IOUtils.copyStream(in, cacheData, fileSize);
                cacheData.flushData();

                putFile(fileFieldName, new InputFile(cacheData, fileName));

                return fileUploadRequest;
            }

            public void clear()
            {

            }
        };
    }
}
