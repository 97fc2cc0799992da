/*
 * Base for the REST clients of the external signing service. Subclasses declare the calls, and
 * each field with a header annotation is mapped to the request header it names. Before each call,
 * the hook named in the class annotation, beforeCall, recomputes the signing headers from the
 * stored credentials, so the credentials must be set before the first call. Error responses are
 * read from the errcode and errmsg fields unless a method declares other fields.
 */
package com.jalderia.thirdparty.digitalgd;

import com.jalderia.platform.commons.BouncyCastleInited;

import java.util.Random;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.restful.BeforeCall;
import net.cyan.nest.restful.Fail;
import net.cyan.nest.restful.Header;

@BeforeCall("beforeCall")
@Fail(code = "errcode", message = "errmsg")
public abstract class DigitalGdApi
{
    /**
     * Registers the BouncyCastle provider once per class load; the SM3 digest in beforeCall needs
     * it, since SM3 is not a default JDK algorithm.
     */
    static
    {
        try
        {
            BouncyCastleInited.init();
        }
        catch (Throwable ignored)
        {
        }
    }

    private final Random RANDOM = new Random();

    @Header(name = "x-tif-paasid")
    private String paasid;

    /**
     * Not sent as a header: it is used only as an input to the signature.
     */
    private String paasToken;

    @Header(name = "x-tif-signature")
    private String signature;

    @Header(name = "x-tif-timestamp")
    private String timestamp;

    @Header(name = "x-tif-nonce")
    private String nonce;

    @Header(name = "x-tif-uuid")
    private String uuid;

    @Header(name = "appkey")
    private String appKey;

    /**
     * Not sent as a header: it is only mixed into the digest.
     */
    private String appSecret;

    @Header(name = "random")
    private String random;

    @Header(name = "digest")
    private String digest;

    public String getPaasid()
    {
        return paasid;
    }

    public void setPaasid(String paasid)
    {
        this.paasid = paasid;
    }

    public String getPaasToken()
    {
        return paasToken;
    }

    public void setPaasToken(String paasToken)
    {
        this.paasToken = paasToken;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public String getNonce()
    {
        return nonce;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public String getAppSecret()
    {
        return appSecret;
    }

    public void setAppSecret(String appSecret)
    {
        this.appSecret = appSecret;
    }

    public String getRandom()
    {
        return random;
    }

    public String getDigest()
    {
        return digest;
    }

    public void setRandom(String random)
    {
        this.random = random;
    }

    public void setDigest(String digest)
    {
        this.digest = digest;
    }

    /**
     * 请求头中需要包含随机数nonce，请求的时间戳timestamp，
     * 租户号paasid，PaasToken的校验码为signature=SHA256(timestamp+paastoken+nonce+timestamp)
     */
    public void beforeCall()
    {
        // Paas signing runs only when paasid is set; otherwise nonce, timestamp and signature keep
        // their earlier values. The timestamp is in whole seconds, so 1234567 ms gives "1234".
        // With nonce N and token P, the hashed string is "1234" + P + N + "1234".
        if (!StringUtils.isEmpty(paasid))
        {
            nonce = Long.toString(Math.abs(RANDOM.nextLong()));
            timestamp = Long.toString(System.currentTimeMillis() / 1000L);
            String s = timestamp + paasToken + nonce + timestamp;
            signature = SecurityUtils.digest(s, "SHA-256");
        }

        // App-key signing is independent of the paas branch, and both can run in one call. A fresh
        // UUID in random makes each digest differ, and the SM3 hex is lowercased.
        if (!StringUtils.isEmpty(appKey))
        {
            random = CommonUtils.uuid();
            digest = SecurityUtils.digest(appKey + appSecret + random, "SM3").toLowerCase();
        }
    }


}
