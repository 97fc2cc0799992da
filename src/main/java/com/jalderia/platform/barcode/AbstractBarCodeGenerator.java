/*
 * Renders QR and EAN-13 symbols to PNG. iText draws each symbol as an AWT image, and writePng
 * paints it onto a white RGB canvas of the requested size, then writes the PNG to the caller's
 * stream. The stream is left open for the caller to close.
 */
package com.jalderia.platform.barcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.itextpdf.text.pdf.BarcodeEAN;
import com.itextpdf.text.pdf.BarcodeQRCode;

/**
 * 条形码生成的基类：二维码和EAN13码用itext的编码生成png图片，其他码制由子类生成
 */
public abstract class AbstractBarCodeGenerator implements BarCodeGenerator
{
    @Override
    public void generateQR(String content, int size, OutputStream os) throws Exception
    {
        // The same size is passed as both width and height, and the hint map is null, so iText's
        // default QR options apply.
        BarcodeQRCode qrCode = new BarcodeQRCode(content, size, size, null);
        writePng(qrCode.createAwtImage(Color.BLACK, Color.WHITE), size, size, os);
    }

    @Override
    public void generateEan13(String content, int width, int height, OutputStream os) throws Exception
    {
        BarcodeEAN ean = new BarcodeEAN();
        ean.setCodeType(BarcodeEAN.EAN13);
        ean.setCode(content);
        // The image iText draws has its own natural size. writePng stretches it to width by
        // height, so the final proportions come from the arguments.
        writePng(ean.createAwtImage(Color.BLACK, Color.WHITE), width, height, os);
    }

    /**
     * 把图片缩放到指定大小，白底，以png写出
     */
    protected void writePng(Image image, int width, int height, OutputStream os) throws Exception
    {
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufferedImage.createGraphics();
        try
        {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            // Nearest-neighbour scaling copies whole pixels, so bar and module edges stay hard
            // black and white instead of being smoothed into grey.
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawImage(image, 0, 0, width, height, null);
        }
        finally
        {
            g.dispose();
        }

        // The stream is not closed here; ownership stays with the caller.
        ImageIO.write(bufferedImage, "png", os);
    }
}
