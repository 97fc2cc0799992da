/*
 * Holds the keys for entity field signing: an HMAC key and an RSA key pair, each loaded lazily
 * from base64 config entries and generated and saved when absent. The getters are synchronized and
 * cache their result, so config is read once per key unless loading yields nothing.
 */
package com.jalderia.platform.commons;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Injectable;
import net.cyan.thunwind.map.BaseFieldSigner;

/**
 * 系统默认的实体类字段签名器
 */
@Injectable(singleton = true)
public class SystemFieldSigner extends BaseFieldSigner
{
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private byte[] hmacKey;

    public synchronized byte[] getHmacKey() throws Exception
    {
        if (hmacKey == null)
        {
            String hmacKeyS = Tools.getConfig("hmac_key");
            // An empty or missing "hmac_key" leaves the field null, which triggers generation and
            // saving below.
            if (!StringUtils.isEmpty(hmacKeyS))
                hmacKey = CommonUtils.base64ToByteArray(hmacKeyS);

            if (hmacKey == null)
            {
                hmacKey = SecurityUtils.generateHmacKey();
                hmacKeyS = CommonUtils.byteArrayToBase64(hmacKey);
                Tools.setConfig("hmac_key", hmacKeyS);
            }
        }

        return hmacKey;
    }

    /**
     * Called from either key-pair getter; it fills both fields at once, so whichever getter runs
     * first also initializes the other.
     */
    private void loadKey() throws Exception
    {
        String privateKeyString = Tools.getConfig("sign_private_key");
        String publicKeyString = Tools.getConfig("sign_public_key");
        if (!StringUtils.isEmpty(privateKeyString) && !StringUtils.isEmpty(publicKeyString))
        {
            privateKey = SecurityUtils.loadRsaPrivateKey(CommonUtils.base64ToByteArray(privateKeyString));
            publicKey = SecurityUtils.loadRsaPublicKey(CommonUtils.base64ToByteArray(publicKeyString));
        }

        // If either stored string is empty, or either key fails to load, a fresh 2048-bit pair is
        // generated and both entries are overwritten, so the two keys always come from one pair.
        if (privateKey == null || publicKey == null)
        {
            KeyPair keyPair = SecurityUtils.generateRsaKeyPair(2048);
            privateKey = keyPair.getPrivate();
            publicKey = keyPair.getPublic();

            privateKeyString = CommonUtils.byteArrayToBase64(privateKey.getEncoded());
            Tools.setConfig("sign_private_key", privateKeyString);
            publicKeyString = CommonUtils.byteArrayToBase64(publicKey.getEncoded());
            Tools.setConfig("sign_public_key", publicKeyString);
        }
    }

    public synchronized PrivateKey getPrivateKey() throws Exception
    {
        if (privateKey == null)
            loadKey();
        return privateKey;
    }

    public synchronized PublicKey getPublicKey() throws Exception
    {
        if (publicKey == null)
            loadKey();
        return publicKey;
    }
}
