/*
 * Takes one QR code through its life: create it for an app id, check the scanned flag, fetch the
 * image, scan it as the admin and scan it again. The scene id from create is used in every later
 * path, so create must come first.
 */
package com.jalderia.platform.barcode;

import com.jalderia.AppServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The QR code page: a code is created, shown as an image, scanned once by a signed-in user and then reported
 * scanned.
 */
public class QrCodePageTest
{
    @Test
    public void codeIsCreatedShownAndScannedOnce() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String created = admin.post("/qrcode/create", "appId", "tplat1-app");
        assertEquals(created, 200, admin.getStatus());
        // The create answer is a JSON string; stripping its quotes leaves the scene id.
        String sceneId = created.replace("\"", "");
        assertTrue(created, sceneId.length() > 0);

        assertEquals("false", admin.get("/qrcode/" + sceneId + "/scanned"));
        String image = admin.get("/qrcode/" + sceneId + "/show?width=120");
        assertEquals(200, admin.getStatus());
        // The body is read as text, so the PNG signature's first byte shows as the replacement
        // character; only the first 300 characters go into the failure message.
        assertTrue(image.substring(0, Math.min(300, image.length())), image.startsWith("\ufffdPNG"));

        String scanned = admin.post("/qrcode/scan", "sceneId", sceneId);
        assertEquals(scanned, 200, admin.getStatus());
        assertTrue(scanned, scanned.contains("tplat1-app"));
        assertEquals("true", admin.get("/qrcode/" + sceneId + "/scanned"));

        String again = admin.post("/qrcode/scan", "sceneId", sceneId);
        // A second scan is refused with an error status and the qrcode_scanned message.
        assertTrue(again, admin.getStatus() >= 400 && again.contains("qrcode_scanned"));
    }
}
