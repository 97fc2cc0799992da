/*
 * Builds three headers afresh on each call: a timestamp with zone offset, a random UUID nonce, and
 * the SHA-256 digest of the two around the password.
 */
package com.jalderia.in.client;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.nest.annotation.Bean;

/**
 * 生成一次性签名的方式，签名由时间戳、密码和随机数计算得出
 *
 */
@Bean(scope = "singleton", name = "signature")
public class SignatureClientAuthorization implements InterfaceClientAuthorization
{
    @Override
    public Map<String, String> getAuthorizationHeaders(InterfaceClientBase client)
    {
        Map<String, String> map = new HashMap<String, String>();

        String timestamp = DateUtils.toString(new Date(), "yyyyMMddHHmmssZ");
        String nonce = CommonUtils.uuid();
        // The receiver must rebuild this exact order, timestamp then password then nonce with no
        // separators, to match the digest; the password itself is not among the headers.
        String s = timestamp + client.getPassword() + nonce;
        String signature = SecurityUtils.digest(s, "SHA-256");

        map.put("timestamp", timestamp);
        map.put("nonce", nonce);
        map.put("signature", signature);

        return map;
    }
}
