/*
 * JAXB type named AuthHeader that holds the caller's user name and one credential. The
 * credential's element name picks its class: a password element binds to PasswordAuth and a
 * signature element to SignatureAuth. Either one is stored in the AuthInfo field.
 */
package com.jalderia.in;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuthHeader")
public class InterfaceAuth
{

    private String userName;

    @XmlElementWrapper(name = "")
    @XmlElements({
        @XmlElement(name = "password", type = PasswordAuth.class),
        @XmlElement(name = "signature", type = SignatureAuth.class)
    })
    private AuthInfo auth;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public AuthInfo getAuth()
    {
        return auth;
    }

    public void setAuth(AuthInfo auth)
    {
        this.auth = auth;
    }
}
