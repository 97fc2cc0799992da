/*
 * Hashes a password as the lowercase hex SHA-256 of the user id, a colon and the password. A
 * candidate is checked by rehashing it and comparing the bytes with MessageDigest.isEqual.
 */
package com.jalderia.platform.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用户密码的散列与校验，用户ID作为盐，同一个密码在不同用户下的散列值不同
 */
public final class PasswordUtils
{
    private PasswordUtils()
    {
    }

    /**
     * 计算密码的散列值（SHA-256，十六进制）
     *
     * @param password 明文密码
     * @param userId   用户ID
     * @return 保存在用户记录中的散列值
     */
    public static String hashPassword(String password, Integer userId)
    {
        // For userId 7 and password abc, the hashed text is 7:abc. A null userId becomes the text
        // null through string concatenation.
        return sha256Hex(userId + ":" + password);
    }

    /**
     * 校验明文密码与保存的散列值是否一致，比较时间与匹配程度无关
     *
     * @param password       明文密码
     * @param hashedPassword 保存的散列值
     * @param userId         用户ID
     * @return 是否一致
     */
    public static boolean checkPassword(String password, String hashedPassword, Integer userId)
    {
        // A missing password or stored hash never matches.
        if (password == null || hashedPassword == null)
            return false;

        return MessageDigest.isEqual(hashPassword(password, userId).getBytes(StandardCharsets.UTF_8),
                hashedPassword.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256Hex(String s)
    {
        try
        {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
            {
                // Each byte gives two lowercase hex digits, high nibble first, so the 32-byte
                // digest becomes 64 characters.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        }
        catch (NoSuchAlgorithmException ex)
        {
            // Every Java platform must provide SHA-256, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(ex);
        }
    }
}
