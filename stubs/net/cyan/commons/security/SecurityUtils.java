// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, keys and certificates.
 */
public class SecurityUtils
{
    private static MessageDigest messageDigest(String algorithm) throws NoSuchAlgorithmException
    {
        try
        {
            return MessageDigest.getInstance(algorithm);
        }
        catch (NoSuchAlgorithmException ex)
        {
            // national algorithms such as SM3 come from Bouncy Castle
            return MessageDigest.getInstance(algorithm, new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    private static String hex(byte[] bs)
    {
        StringBuilder buffer = new StringBuilder(bs.length * 2);
        for (byte b : bs)
            buffer.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        return buffer.toString();
    }

    /**
     * The digest of the UTF-8 text with the named algorithm (e.g. SHA-256, SM3), as upper-case hex.
     */
    public static String digest(String s, String algorithm)
    {
        try
        {
            return hex(messageDigest(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new IllegalArgumentException("unknown digest algorithm " + algorithm, ex);
        }
    }

    /**
     * The MD5 of the file content, as upper-case hex.
     */
    public static String md5(File file) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest digest = messageDigest("MD5");
        try (InputStream in = new FileInputStream(file))
        {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                digest.update(buffer, 0, n);
        }

        return hex(digest.digest());
    }

    /**
     * A new random 128-bit AES key.
     */
    public static Key generateAesKey() throws NoSuchAlgorithmException
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey();
    }

    public static Key loadAESKey(byte[] bs)
    {
        return new SecretKeySpec(bs, "AES");
    }

    /**
     * A new random 256-bit key for HMAC-SHA256.
     */
    public static byte[] generateHmacKey()
    {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static KeyPair generateRsaKeyPair(int size) throws NoSuchAlgorithmException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(size);
        return generator.generateKeyPair();
    }

    /**
     * An RSA private key from its PKCS#8 encoding.
     */
    public static PrivateKey loadRsaPrivateKey(byte[] bs) throws GeneralSecurityException
    {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bs));
    }

    /**
     * An RSA public key from its X.509 encoding.
     */
    public static PublicKey loadRsaPublicKey(byte[] bs) throws GeneralSecurityException
    {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bs));
    }

    /**
     * An X.509 certificate from PEM text or bare Base64 of its DER encoding.
     */
    public static X509Certificate loadCertificate(String cert) throws GeneralSecurityException
    {
        String base64 = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(base64);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
