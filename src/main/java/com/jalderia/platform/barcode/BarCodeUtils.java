package com.jalderia.platform.barcode;

import java.io.ByteArrayOutputStream;

/**
 * 生成条形码图片的工具类
 */
public class BarCodeUtils
{
    private BarCodeUtils()
    {
    }

    /**
     * Every helper here goes through this generator, so switching implementations changes only
     * this line.
     */
    public static BarCodeGenerator getGenerator()
    {
        return Barcode4jGenerator.getInstance();
    }

    /**
     * 生成二维码的png图片
     *
     * @param content 二维码的内容
     * @param size    图片的宽和高
     * @return png图片的内容
     * @throws Exception 生成时的错误
     */
    public static byte[] qr(String content, int size) throws Exception
    {
        // The whole png is buffered in memory before being returned.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        getGenerator().generateQR(content, size, os);
        return os.toByteArray();
    }
}
