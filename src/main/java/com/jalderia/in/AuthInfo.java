/*
 * Empty base type for credentials; InterfaceAuth binds its auth field to either the PasswordAuth
 * or the SignatureAuth subtype.
 */
package com.jalderia.in;

public class AuthInfo
{
}
