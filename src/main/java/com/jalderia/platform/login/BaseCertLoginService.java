/*
 * Certificate login built from two checks. First, accpet confirms that the certificate is within
 * its validity dates and passes a trust manager. Then check verifies that sign is a signature over
 * random made with the certificate's key. Subclasses supply the trust manager and the way ids are
 * read from a certificate, and failures surface as NoErrorException message keys.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.NoErrorException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.X509TrustManager;

import net.cyan.commons.security.DistinguishedName;
import net.cyan.commons.security.SecurityUtils;

/**
 * 证书登录服务的基础实现：证书须由信任的机构签发且在有效期内，随机数的签名须能用证书的公钥验证，
 * 子类提供信任的机构和从证书中读出用户标识的方法
 */
public abstract class BaseCertLoginService implements CertLoginService
{
    /**
     * Volatile so that a manager assigned inside the synchronized block is seen fully built by
     * threads that read it without locking.
     */
    private volatile X509TrustManager trustManager;

    /**
     * 从证书中读出用户标识
     *
     * @param certificate 证书
     * @return 用户标识
     */
    protected abstract String[] getCertIds(X509Certificate certificate);

    /**
     * 创建验证证书签发机构的TrustManager
     *
     * @return TrustManager
     * @throws Exception 创建失败
     */
    protected abstract X509TrustManager createTrustManager() throws Exception;

    private X509TrustManager getTrustManager() throws Exception
    {
        // Double-checked creation: the outer test skips locking once the manager is set, and the
        // inner test stops two threads that both saw null from each creating one.
        if (trustManager == null)
        {
            synchronized (this)
            {
                if (trustManager == null)
                    trustManager = createTrustManager();
            }
        }

        return trustManager;
    }

    @Override
    public CertUserInfo check(String cert, String sign, String random) throws Exception
    {
        X509Certificate certificate = SecurityUtils.loadCertificate(cert);

        // Untrusted or out-of-date certificates are refused before the signature is examined.
        if (!accpet(certificate))
            throw new NoErrorException("login.cert_untrusted");

        if (sign == null || random == null)
            throw new NoErrorException("login.cert_sign_error");

        boolean verified;
        try
        {
            // Uses the algorithm named for the certificate's own signature, for example
            // SHA256withRSA, with the certificate's public key; random is fed in as UTF-8 bytes.
            Signature signature = Signature.getInstance(certificate.getSigAlgName());
            signature.initVerify(certificate.getPublicKey());
            signature.update(random.getBytes(StandardCharsets.UTF_8));
            // The MIME decoder accepts base64 with line breaks. Malformed input throws
            // IllegalArgumentException, which, like key or algorithm errors, counts as a failed
            // signature.
            verified = signature.verify(Base64.getMimeDecoder().decode(sign));
        }
        catch (GeneralSecurityException | IllegalArgumentException ex)
        {
            verified = false;
        }

        if (!verified)
            throw new NoErrorException("login.cert_sign_error");

        return getUserInfo(certificate);
    }

    @Override
    public String[] getCertIds(String cert) throws Exception
    {
        return getCertIds(SecurityUtils.loadCertificate(cert));
    }

    @Override
    public boolean accpet(X509Certificate certificate) throws Exception
    {
        try
        {
            certificate.checkValidity();
            // The key algorithm, for example RSA, is passed as the auth type. Any
            // GeneralSecurityException, whether from expiry, not-yet-valid dates or trust failure,
            // returns false.
            getTrustManager().checkClientTrusted(new X509Certificate[]{certificate},
                    certificate.getPublicKey().getAlgorithm());

            return true;
        }
        catch (GeneralSecurityException ex)
        {
            return false;
        }
    }

    @Override
    public CertUserInfo getUserInfo(X509Certificate certificate) throws Exception
    {
        // The certificate name is the CN of the subject.
        return new CertUserInfo(getCertIds(certificate), DistinguishedName.getSubject(certificate).getValue("CN"));
    }
}
