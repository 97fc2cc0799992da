/*
 * Authentication info holding only a password, bound as the element's text content through
 * XmlValue.
 */
package com.jalderia.in;

import javax.xml.bind.annotation.XmlValue;

/**
 * 密码验证参数，这个参数验证时，只需要验证password参数的值是不是正确的
 */

public class PasswordAuth extends AuthInfo
{
    @XmlValue
    private String password;

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
