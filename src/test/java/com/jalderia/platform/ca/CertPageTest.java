package com.jalderia.platform.ca;

import com.jalderia.AppServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Certificate verification: a certificate type with no configured login service is refused (the CA services
 * themselves are outside this machine).
 */
public class CertPageTest
{
    @Test
    public void unknownCertTypeIsRefused() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String answer = admin.post("/ca/verify", "cert", "MIIB", "certType", "tplat1ca", "sign", "x", "text", "y");
        assertEquals(answer, 500, admin.getStatus());
        assertTrue(answer, answer.contains("service for cert tplat1ca is undefined"));
    }
}
