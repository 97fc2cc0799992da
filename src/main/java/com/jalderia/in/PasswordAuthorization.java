/*
 * Authorizes an interface request by comparing a supplied password with the interface user's
 * stored password, byte for byte in UTF-8. It accepts when the auth info is a PasswordAuth or when
 * a password header is present. check prefers the auth info and reads the header only when no auth
 * info was given.
 */
package com.jalderia.in;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Bean;

/**
 * 密码方式验证，使用一个password参数来验证是不是被授权了
 */

@Bean(scope = "singleton")
public class PasswordAuthorization implements InterfaceAuthorization
{
    @Override
    public boolean accpet(HttpServletRequest request, AuthInfo auth)
    {
        return auth instanceof PasswordAuth || StringUtils.isNotEmpty(request.getHeader("password"));
    }

    @Override
    public void check(HttpServletRequest request, AuthInfo auth, InterfaceUser user) throws Exception
    {
        String password;
        if (auth != null)
        {
            // Auth info of another kind is rejected as a missing password; the header is not
            // consulted in that case.
            if (!(auth instanceof PasswordAuth))
                throw new InterfaceException("1011", "interface.password_empty");

            password = ((PasswordAuth) auth).getPassword();
        }
        else password = request.getHeader("password");


        if (StringUtils.isEmpty(password))
            throw new InterfaceException("1011", "interface.password_empty");

        if (!MessageDigest.isEqual(user.getPassword().getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8)))
            throw new InterfaceException("1012", "interface.password_error");
    }
}
