// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.security;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * The attributes of an X.500 name (CN, O, OU, ...).
 */
public class DistinguishedName
{
    private final Map<String, String> values = new LinkedHashMap<>();

    public DistinguishedName(String name) throws InvalidNameException
    {
        for (Rdn rdn : new LdapName(name).getRdns())
            values.putIfAbsent(rdn.getType().toUpperCase(), String.valueOf(rdn.getValue()));
    }

    public static DistinguishedName getSubject(X509Certificate certificate) throws InvalidNameException
    {
        return new DistinguishedName(certificate.getSubjectX500Principal().getName());
    }

    /**
     * The value of the attribute (e.g. "CN"), or null.
     */
    public String getValue(String type)
    {
        return values.get(type.toUpperCase());
    }
}
