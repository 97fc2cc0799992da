/*
 * Loads a QrCode record by its scene id through an annotated abstract method.
 */
package com.jalderia.platform.barcode;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class QrCodeDao extends GeneralDao
{
    @LoadByKey
    public abstract QrCode getQrCode(String sceneId) throws Exception;
}
