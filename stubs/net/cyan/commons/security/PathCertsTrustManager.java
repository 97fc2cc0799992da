// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates chained to the certificate files in a folder (none when it holds none).
 */
public class PathCertsTrustManager implements X509TrustManager
{
    private final X509TrustManager delegate;

    public PathCertsTrustManager(String path) throws Exception
    {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        File[] files = new File(path).listFiles(File::isFile);
        if (files != null)
        {
            for (File file : files)
            {
                try (InputStream in = new FileInputStream(file))
                {
                    int i = 0;
                    for (java.security.cert.Certificate cert : factory.generateCertificates(in))
                        store.setCertificateEntry(file.getName() + "#" + i++, cert);
                }
                catch (CertificateException ex)
                {
                    // not a certificate file
                }
            }
        }

        if (store.size() == 0)
        {
            // no certificate in the folder: nothing is trusted
            delegate = null;
            return;
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        X509TrustManager found = null;
        for (TrustManager tm : tmf.getTrustManagers())
        {
            if (tm instanceof X509TrustManager)
                found = (X509TrustManager) tm;
        }
        delegate = found;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (delegate == null)
            throw new CertificateException("no trusted certificate");
        delegate.checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (delegate == null)
            throw new CertificateException("no trusted certificate");
        delegate.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return delegate == null ? new X509Certificate[0] : delegate.getAcceptedIssuers();
    }
}
