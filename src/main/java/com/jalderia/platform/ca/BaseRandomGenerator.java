/*
 * Produces the random value required by RandomGenerator by rendering one SecureRandom long as a
 * decimal string, which may be negative.
 */
package com.jalderia.platform.ca;

import java.security.SecureRandom;

/**
 * 标准随机数生成器
 *
 */
public class BaseRandomGenerator implements RandomGenerator
{
    private SecureRandom secureRandom = new SecureRandom();

    public String generate()
    {
        return Long.toString(secureRandom.nextLong());
    }
}
