/*
 * Checks a typed password against the SHA-256 hex digest stored under configuration
 * SUPER_PASSWORD. It reuses PasswordUtils.sha256Hex with no user id mixed in.
 */
package com.jalderia.platform.commons;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 超级密码：用于维护页面的免登录查看和管理员代登录。
 * 配置参数SUPER_PASSWORD中保存超级密码的SHA-256散列（十六进制），未配置时超级密码不可用
 */
public final class SuperPassword
{
    /**
     * 保存超级密码散列的配置参数名
     */
    private static final String CONFIG_NAME = "SUPER_PASSWORD";

    private SuperPassword()
    {
    }

    /**
     * 检查输入的密码是否为超级密码
     *
     * @param password 输入的密码
     * @return 是否为超级密码
     * @throws Exception 读取配置失败
     */
    public static boolean check(String password) throws Exception
    {
        // Empty input is refused before the configuration is read.
        if (password == null || password.isEmpty())
            return false;

        String hash = Tools.getConfig(CONFIG_NAME);
        if (hash == null || hash.trim().isEmpty())
            return false;

        // The stored digest is trimmed and lowercased because sha256Hex emits lowercase, so a
        // stored value written in uppercase still matches.
        return MessageDigest.isEqual(PasswordUtils.sha256Hex(password).getBytes(StandardCharsets.UTF_8),
                hash.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
    }
}
