/*
 * Signature credentials bound by JAXB: nonce and timestamp map to XML attributes and the signature
 * to the element's text content. As an AuthInfo, it is what a SOAP header can pass to an
 * InterfaceAuthorization.
 */
package com.jalderia.in;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * 签名验证参数，签名为SHA-256(timestamp + 密码 + nonce)，timestamp和nonce为元素的属性，签名为元素的内容
 */
public class SignatureAuth extends AuthInfo
{
    /**
     * 随机数
     */
    @XmlAttribute
    private String nonce;

    /**
     * 时间戳，数字（毫秒或秒）或日期文字
     */
    @XmlAttribute
    private String timestamp;

    /**
     * 签名
     */
    @XmlValue
    private String signature;

    public String getNonce()
    {
        return nonce;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    /**
     * The timestamp is kept as raw text; turning it into a time, from milliseconds, seconds or a
     * date string, is left to whoever verifies the signature.
     */
    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }
}
