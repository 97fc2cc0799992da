/*
 * Authorizes an interface request by a SHA-256 signature over the timestamp text, the user's
 * stored password and a nonce. The three values come from the auth info when one is given,
 * otherwise from request headers. The timestamp must lie within ten minutes of now and the
 * signature must match. A matching signature is then recorded in a process-wide map, so a second,
 * different request carrying it is refused. The request attribute interface_signature marks a
 * request already checked, which lets a repeated check on that same request pass.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Bean;

/**
 * 签名验证，根据signature算法，确定当前的signature参数是不是正确的
 */

@Bean(scope = "singleton")
public class SignatureAuthorization implements InterfaceAuthorization
{
    // Accepted signatures with the time they were accepted, kept while their timestamp can still pass.
    private static final Map<String, Long> usedSignatures = new ConcurrentHashMap<>();

    @Override
    public boolean accpet(HttpServletRequest request, AuthInfo auth)
    {
        return auth instanceof SignatureAuth || StringUtils.isNotEmpty(request.getHeader("signature"));
    }

    @Override
    public void check(HttpServletRequest request, AuthInfo auth, InterfaceUser user) throws Exception
    {
        String nonce;
        String signature;
        String timestampS;
        if (auth != null)
        {
            if (!(auth instanceof SignatureAuth))
                throw new InterfaceException("1025", "interface.signature_empty");

            SignatureAuth signatureAuth = (SignatureAuth) auth;
            nonce = signatureAuth.getNonce();
            signature = signatureAuth.getSignature();
            timestampS = signatureAuth.getTimestamp();
        }
        else
        {
            nonce = request.getHeader("nonce");
            timestampS = request.getHeader("timestamp");
            signature = request.getHeader("signature");
        }

        if (StringUtils.isEmpty(nonce))
            throw new InterfaceException("1021", "interface.nonce_empty");

        if (StringUtils.isEmpty(timestampS))
            throw new InterfaceException("1022", "interface.timestamp_empty");

        long timestamp;
        Date date = null;

        // A numeric timestamp is used as a number; any other text must parse as a date, and its
        // millisecond time is used instead.
        try
        {
            timestamp = Long.parseLong(timestampS);
        }
        catch (NumberFormatException ex)
        {
            date = DateUtils.toDate(timestampS);
            if (date == null)
                throw new InterfaceException("1024", "interface.timestamp_illegal");

            timestamp = date.getTime();
        }

        //允许10分钟的误差，数字时间戳可以是毫秒或者秒
        if (Math.abs(timestamp - System.currentTimeMillis()) > 10 * 60 * 1000
                && (date != null || Math.abs(timestamp * 1000 - System.currentTimeMillis()) > 10 * 60 * 1000))
            throw new InterfaceException("1023", "interface.timeout");

        if (StringUtils.isEmpty(signature))
            throw new InterfaceException("1025", "interface.signature_empty");

        // Leading zeros are stripped from both the given and the computed signature, so they never
        // decide the match; for example, 00a1f and a1f compare equal.
        signature = leftTrim0(signature);

        // The hashed text uses the timestamp exactly as sent, not its parsed value; for example,
        // timestamp "123" and nonce "ab" hash "123" + password + "ab".
        String s = timestampS + user.getPassword() + nonce;

        String signature0 = leftTrim0(SecurityUtils.digest(s, "SHA-256"));

        boolean b = MessageDigest.isEqual(signature0.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));

        Tools.debug("interface signature " + (b ? "success" : "error") +
                ",timestamp:" + timestampS + ",nonce:" + nonce);

        if (b)
            Tools.debug("interface signature:" + signature0);
        else
        {
            Tools.debug("error signature:" + signature);
        }

        if (!b)
            throw new InterfaceException("1026", "interface.signature_error");

        // A timestamp stays acceptable for at most twice the allowed drift after it is first seen. The same
        // request may be checked again (InterfaceUserCheck keeps only a passed check), which is no replay.
        long now = System.currentTimeMillis();
        usedSignatures.values().removeIf(t -> now - t > 2 * 10 * 60 * 1000);
        // putIfAbsent both records a new signature and reveals an earlier one. The lookup is
        // skipped when this same request already passed with this signature, so only a different
        // request reusing it fails with 1026.
        if (!signature0.equals(request.getAttribute("interface_signature"))
                && usedSignatures.putIfAbsent(signature0, now) != null)
            throw new InterfaceException("1026", "interface.signature_error");
        request.setAttribute("interface_signature", signature0);
    }

    /**
     * Returns s without its leading '0' characters; an all-zero string becomes empty, and a string
     * with no leading zero is returned as is.
     */
    private static String leftTrim0(String s)
    {
        int st = 0;

        int len = s.length();

        while (st < len && s.charAt(st) == '0')
        {
            st++;
        }

        return st > 0 ? s.substring(st) : s;
    }
}
