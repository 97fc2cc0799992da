package com.jalderia.thirdparty.gdca;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.CertUserInfo;

import java.security.cert.X509Certificate;

import net.cyan.commons.security.DistinguishedName;
import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.StringUtils;

/**
 * 国信CA帮助类
 *
 */
public final class GdcaUtils
{
    private GdcaUtils()
    {
    }

    /**
     * 从证书中获取用户信息
     *
     * @param cert 证书
     * @return 用户信息
     * @throws Exception 不支持证书类型
     */
    public static CertUserInfo getUserInfo(String cert) throws Exception
    {
        return getUserInfo(loadCertificate(cert));
    }

    /**
     * 从证书中获取用户标识集合
     *
     * @param cert 证书
     * @return 用户标识集合
     * @throws Exception 不支持证书类型
     */
    public static String[] getCertIds(String cert) throws Exception
    {
        return getCertIds(loadCertificate(cert));
    }

    /**
     * 从证书中获取用户信息
     *
     * @param certificate 证书
     * @return 用户信息
     * @throws Exception 获取用户信息失败
     */
    public static CertUserInfo getUserInfo(X509Certificate certificate) throws Exception
    {
        // The id may be an empty string when neither extension is present, unlike getCertIds,
        // which then drops it.
        return new CertUserInfo(new String[]{getCertId(certificate), getCertSerial(certificate)},
                getCertName(certificate));
    }

    /**
     * 加载证书
     *
     * @param cert 证书Base64处理后的字符串
     * @return 证书对象
     * @throws Exception 不支持证书类型
     */
    public static X509Certificate loadCertificate(String cert) throws Exception
    {
        return SecurityUtils.loadCertificate(cert);
    }

    /**
     * 根据证书，获取证书标识。
     * 证书标识不为空时返回证书标识和证书编号，否则只返回证书编号。
     *
     * @param certificate 证书对象
     * @return 证书标识
     */
    public static String[] getCertIds(X509Certificate certificate)
    {
        String certId = getCertId(certificate);
        String serial = getCertSerial(certificate);

        // An empty id is dropped so that callers never match on "", leaving the serial as the only
        // identifier.
        if (StringUtils.isEmpty(certId))
            return new String[]{serial};
        else
            return new String[]{certId, serial};
    }

    /**
     * 获取证书标识
     *
     * @param certificate 证书
     * @return 证书标识
     */
    public static String getCertId(X509Certificate certificate)
    {
        // The two extensions are joined with no separator; a missing one adds "", so with both
        // missing the result is "".
        return getOId(certificate, "1.2.86.21.1.3") +
                getOId(certificate, "1.2.86.21.1.1");
    }

    /**
     * 获取证书编号
     *
     * @param certificate 证书
     * @return 证书编号
     */
    public static String getCertSerial(X509Certificate certificate)
    {
        String serial = certificate.getSerialNumber().toString(16);

        // Padded to whole bytes, so a serial of 0xABC gives "0abc" and 0x1F gives "1f"; lowercase
        // hex comes from BigInteger.
        if (serial.length() % 2 == 1)
            serial = "0" + serial;

        return serial;
    }

    /**
     * 按照oid从证书中获取扩展字段对应的值，
     * 值为UTF8String(0x0c)时跳过4个字节，否则跳过2个字节
     *
     * @param certificate 证书
     * @param oid         获取的OID
     * @return OID对应的值
     */
    public static String getOId(X509Certificate certificate, String oid)
    {
        byte[] bs = certificate.getExtensionValue(oid);
        if (bs == null)
            return "";

        int offset = 2;
        // The extension value is an OCTET STRING wrapping the inner value, so bs[0..1] is the
        // outer tag and length. A UTF8String (0x0c) at bs[2] has two more header bytes to skip, so
        // the offset is 4 instead of 2. This assumes single-byte lengths.
        if (bs[2] == 0x0c)
            offset = 4;

        // Decoded with the platform default charset.
        return new String(bs, offset, bs.length - offset);
    }

    /**
     * 获取证书CN字段
     *
     * @param certificate 证书
     * @return CN字段
     */
    public static String getCertName(X509Certificate certificate)
    {
        try
        {
            return DistinguishedName.getSubject(certificate).getValue("CN");
        }
        catch (Exception ex)
        {
            // Failure to read the subject is passed to Tools.wrapException; null is returned only
            // if that call comes back.
            Tools.wrapException(ex);
            return null;
        }
    }
}
