/*
 * Type-specific handler run after a scan; its result becomes setScaned's return value.
 */
package com.jalderia.platform.barcode;

public interface QrCodeDisposer
{
    Object dispose(QrCode code) throws Exception;
}
