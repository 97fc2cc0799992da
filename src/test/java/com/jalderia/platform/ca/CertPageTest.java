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
        // The other fields are placeholders: the unknown type is refused with 500 before they
        // matter.
        String answer = admin.post("/ca/verify", "cert", "MIIB", "certType", "tplat1ca", "sign", "x", "text", "y");
        assertEquals(answer, 500, admin.getStatus());
        assertTrue(answer, answer.contains("service for cert tplat1ca is undefined"));
    }

    /**
     * A self-signed certificate that no CA of the gdca folder issued.
     */
    private static final String SELF_SIGNED = ""
            + "MIIB/jCCAWegAwIBAgIUTlU7Jg92nyso9rzh1gEvxDXrhIEwDQYJKoZIhvcNAQEL"
            + "BQAwETEPMA0GA1UEAwwGdHBsYXQzMB4XDTI2MTIxMjE4MDI0OFoXDTM2MTIwOTE4"
            + "MDI0OFowETEPMA0GA1UEAwwGdHBsYXQzMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCB"
            + "iQKBgQCuj/LJZrNphl5kArkUwYcIAvIhU2Xfi2987uu9NbfnoPlwsnGPVCb7NsDS"
            + "y1W5QYSdd3X4eICK6DkQOFEhVtY/RfUwFmeHQvpRjrNC+zeruAQcAbxMy6uQT0EB"
            + "7S1A2vhLe6AsVZm/BSU6UFmr9/G3rF6wLVigepBRM4emKQpDkwIDAQABo1MwUTAd"
            + "BgNVHQ4EFgQUjy8CaX6hLNQcXxJDu+4V4eDsB+EwHwYDVR0jBBgwFoAUjy8CaX6h"
            + "LNQcXxJDu+4V4eDsB+EwDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOB"
            + "gQAP/m2SRj5oVODHId0O+nnBMrg7L+RdO12bbmWSJmrZtBY6tyWq+wFbarjqErYS"
            + "YInPbIaUTaxCW6EHNKPsmeSn/svU8azib4xMcWTeIH2gPsL+Jtf2LxseOgqRN10V"
            + "Vgv0OzF3fj/dW0OEVVAiSfYGqZScoKjXsmOf3sku2DJ3sA==";

    @Test
    public void gdcaCertificateFromAnUntrustedIssuerIsRefused() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The request has the same shape as the one above; only the certificate and type differ.
        String answer = admin.post("/ca/verify", "cert", SELF_SIGNED, "certType", "gdca", "sign", "x", "text", "y");
        // the gdca service checks it and gives no user (the page answers nothing)
        assertEquals(answer, 200, admin.getStatus());
        // No "undefined" shows the gdca service is configured, and the empty table means no user
        // was found.
        assertTrue(answer, !answer.contains("undefined") && answer.contains("<table>\n</table>"));
    }
}
