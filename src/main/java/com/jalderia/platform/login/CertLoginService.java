package com.jalderia.platform.login;

import java.security.cert.X509Certificate;

/**
 * 数字证书登录服务，验证证书和对随机数的签名，从证书中读出用户信息
 */
public interface CertLoginService
{
    /**
     * 验证证书及签名
     *
     * @param cert   Base64编码的证书
     * @param sign   对随机数的签名
     * @param random 随机数原文
     * @return 验证通过时返回证书中的用户信息
     * @throws Exception 验证失败
     */
    public CertUserInfo check(String cert, String sign, String random) throws Exception;

    /**
     * 获得证书中的用户标识
     *
     * @param cert Base64编码的证书
     * @return 用户标识
     * @throws Exception 证书不能识别
     */
    public String[] getCertIds(String cert) throws Exception;

    /**
     * 判断是否接受此证书，即证书由信任的机构签发且在有效期内
     *
     * @param certificate 证书
     * @return 接受返回true
     * @throws Exception 检查时的错误
     */
    public boolean accpet(X509Certificate certificate) throws Exception;

    /**
     * 获得证书中的用户信息
     *
     * @param certificate 证书
     * @return 用户信息
     * @throws Exception 证书不能识别
     */
    public CertUserInfo getUserInfo(X509Certificate certificate) throws Exception;
}
