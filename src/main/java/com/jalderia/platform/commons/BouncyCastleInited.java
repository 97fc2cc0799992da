/*
 * Registers the BouncyCastle security provider with the JVM, at most once per class loader, behind
 * a synchronized static flag.
 */
package com.jalderia.platform.commons;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 初始化,注册BouncyCastle安全提供者
 */
public final class BouncyCastleInited
{
    /**
     * Set only after addProvider returns normally.
     */
    private static boolean inited;
    private BouncyCastleInited()
    {
    }

    /**
     * If registration throws, the error is swallowed and the flag stays false, so a later call
     * tries again.
     */
    public static synchronized void init()
    {
        if (!inited)
        {
            try
            {
                Security.addProvider(new BouncyCastleProvider());
                inited=true;
            }
            catch (Throwable ignored)
            {
            }
        }
    }
}
