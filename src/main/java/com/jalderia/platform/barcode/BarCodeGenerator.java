/*
 * Renders content as QR, EAN-13, ITF or Code 39 images written to an output stream, with QR sized
 * by one dimension and linear codes by width and height.
 */
package com.jalderia.platform.barcode;

import java.io.OutputStream;

public interface BarCodeGenerator
{
    void generateQR(String content, int size, OutputStream os) throws Exception;

    void generateEan13(String content, int width, int height, OutputStream os) throws Exception;

    void generateITF(String content, int width, int height, OutputStream os) throws Exception;

    void generateCode39(String content, int width, int height, OutputStream os) throws Exception;
}
