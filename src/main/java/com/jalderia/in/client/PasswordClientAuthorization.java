/*
 * Sends the client's password, as is, in one header named password; a single shared instance
 * serves every client.
 */
package com.jalderia.in.client;

import java.util.Collections;
import java.util.Map;

import net.cyan.nest.annotation.Bean;

@Bean(scope = "singleton", name = "password")
public class PasswordClientAuthorization implements InterfaceClientAuthorization
{
    @Override
    public Map<String, String> getAuthorizationHeaders(InterfaceClientBase client)
    {
        return Collections.singletonMap("password", client.getPassword());
    }
}
