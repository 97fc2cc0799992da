// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts and decrypts string values with a password (PBE with MD5 and DES), as Base64. A value
 * that cannot be decrypted is returned unchanged.
 */
public class PbeValueEncryptor
{
    private static final byte[] SALT = {(byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56,
            (byte) 0x35, (byte) 0xE3, (byte) 0x03};

    private static final String ALGORITHM = "PBEWithMD5AndDES";

    private String password;

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    private Cipher cipher(int mode) throws Exception
    {
        KeySpec spec = new PBEKeySpec(password.toCharArray());
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, key, new PBEParameterSpec(SALT, 19));
        return cipher;
    }

    public String encrypt(String value)
    {
        if (value == null)
            return null;

        try
        {
            byte[] bs = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getEncoder().encodeToString(bs);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public String decrypt(String value)
    {
        if (value == null)
            return null;

        try
        {
            byte[] bs = cipher(Cipher.DECRYPT_MODE).doFinal(java.util.Base64.getDecoder().decode(value));
            return new String(bs, StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            return value;
        }
    }
}
