/*
 * Draws ITF and Code 39 barcodes with the barcode4j library as one-bit PNG images written straight
 * to the caller's stream, shared as a singleton. Each method configures a symbology bean and hands
 * it a BitmapCanvasProvider over the stream. It then generates the code and calls finish, which
 * completes the image. Pixel arguments are converted to the millimetre sizes the beans take.
 */
package com.jalderia.platform.barcode;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.int2of5.Interleaved2Of5Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

/**
 * 用barcode4j生成各种条形码
 */
public class Barcode4jGenerator extends AbstractBarCodeGenerator
{
    /**
     * Safe to share across calls because each method builds its own bean and canvas.
     */
    private static final Barcode4jGenerator INSTANCE = new Barcode4jGenerator();

    public static Barcode4jGenerator getInstance()
    {
        //先通过getName静态初始化barcode类
        BarcodeGenerator.class.getName();
        return INSTANCE;
    }

    @Override
    public void generateITF(String content, int width, int height, OutputStream os) throws Exception
    {
        Interleaved2Of5Bean bean = new Interleaved2Of5Bean();
        int dpi = 96;
        // Height in pixels becomes inches at 96 dpi and then millimetres: 96 px gives 1 in, i.e.
        // 25.4 mm.
        bean.setHeight(UnitConv.in2mm(height / (double) dpi)); //条形码的高度(mm)
        bean.doQuietZone(true);
        bean.setQuietZone(2);//条码前后空白区域的宽度
        bean.setChecksumMode(ChecksumMode.CP_AUTO);//生成校验码的方式
        bean.setDisplayChecksum(false);//隐藏校验码
        // Module width is width/466 mm, so a width of 466 gives 1 mm per narrow bar.
        bean.setModuleWidth(width / 466D); //条形码一个基本格的宽度(mm)
        bean.setFontName("Helvetica");//文字部分的字体样式
        bean.setFontSize(3);//文字部分的字号大小
        bean.setMsgPosition(HumanReadablePlacement.HRP_NONE); //隐藏文字部分
        BitmapCanvasProvider bitmap = new BitmapCanvasProvider(
                os, "image/png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
        bean.generateBarcode(bitmap, content);
        bitmap.finish();
    }

    @Override
    public void generateCode39(String content, int width, int height, OutputStream os) throws Exception
    {
        Code39Bean bean = new Code39Bean();
        int dpi = 150;
        // Height is taken as height/2.5 mm, so 100 gives 40 mm.
        bean.setHeight(height / 2.5D);
        bean.doQuietZone(true);
        bean.setQuietZone(2);//条码前后空白区域的宽度
        bean.setWideFactor(3);
        // One module is one pixel at 150 dpi, 25.4/150 ≈ 0.169 mm.
        bean.setModuleWidth(UnitConv.in2mm(1.0f / dpi)); //条形码一个基本格的宽度(mm)
        bean.setFontName("Helvetica");//文字部分的字体样式
        bean.setFontSize(3); //文字部分的字号大小
        bean.setMsgPosition(HumanReadablePlacement.HRP_NONE); //隐藏文字部分
        // It overrides the doQuietZone(true) set earlier, so setQuietZone(2) has no effect on the
        // output.
        bean.doQuietZone(false);//没有前后空白区域
        BitmapCanvasProvider bitmap = new BitmapCanvasProvider(
                os, "image/png", dpi, BufferedImage.TYPE_BYTE_BINARY, false, 0);
        bean.generateBarcode(bitmap, content);
        bitmap.finish();
    }
}
