/*
 * Maps a Long id to an 11-character URL-safe Base64 string and back. Encoding multiplies by an odd
 * constant, xors the high half into the low half, and multiplies by a second odd constant. decode
 * undoes these steps in reverse order, using the constants' inverses.
 */
package com.jalderia.platform.commons;

import java.nio.ByteBuffer;

/**
 * 数字ID与放在url中的编码ID之间的转换，编码后的ID不直接暴露数字，相邻的ID编码后也不相似
 */
public final class IDEncoder
{
    private static final long C1 = 0x9E3779B97F4A7C15L;

    private static final long C2 = 0xBF58476D1CE4E5B9L;

    private static final long INV1 = inverse(C1);

    private static final long INV2 = inverse(C2);

    private IDEncoder()
    {
    }

    /**
     * 奇数在模2^64下的乘法逆元
     */
    private static long inverse(long a)
    {
        long x = a;
        // Newton's step x(2 - ax) doubles the number of correct low bits. An odd a is its own
        // inverse mod 8, so it starts with 3 correct bits, and six rounds give 192 bits, more than
        // the 64 needed.
        for (int i = 0; i < 6; i++)
            x *= 2 - a * x;
        return x;
    }

    /**
     * 把ID编码为url安全的字符串
     */
    public static String encode(Long id)
    {
        if (id == null)
            return null;

        long x = id * C1;
        // x ^ (x >>> 32) leaves the high 32 bits unchanged, so applying it again in decode
        // restores the low half.
        x ^= x >>> 32;
        x *= C2;

        return Tools.URL_BASE64.byteArrayToBase64(ByteBuffer.allocate(Long.BYTES).putLong(x).array());
    }

    /**
     * 把encode得到的字符串还原为ID
     *
     * @throws IllegalArgumentException 字符串不是有效的编码ID
     */
    public static Long decode(String encodedId)
    {
        if (encodedId == null)
            return null;

        byte[] bytes = Tools.URL_BASE64.base64ToByteArray(encodedId);
        if (bytes.length != Long.BYTES)
            throw new IllegalArgumentException("invalid encoded id:" + encodedId);

        long x = ByteBuffer.wrap(bytes).getLong() * INV2;
        x ^= x >>> 32;
        return x * INV1;
    }
}
