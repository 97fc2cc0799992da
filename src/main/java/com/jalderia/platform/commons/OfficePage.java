/*
 * Converts an uploaded Office file from the source format to the target format, both taken from
 * the URL path.
 */
package com.jalderia.platform.commons;

import net.cyan.activex.OfficeUtils;
import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Inputable;

/**
 * 转化Office的Page
 *
 */
@Service
public class OfficePage
{
    /**
     * 把office文件转化成其他类型
     *
     * @param sourceFormat 原类型
     * @param targetFormat 目标类型
     * @return 转化结果
     */
    @Service(url = "/office/{sourceFormat}/convertTo/{targetFormat}", method = HttpMethod.post)
    public Inputable convert(String sourceFormat, String targetFormat) throws Exception
    {
        // When no upload is present, the method returns null without calling the converter.
        Inputable text = FileUploadService.getUploadFile();
        if (text != null)
        {
            return OfficeUtils.convert(text, sourceFormat, targetFormat);
        }

        return null;
    }
}
