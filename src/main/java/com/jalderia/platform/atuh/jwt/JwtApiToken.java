/*
 * Wraps a signed Jwt whose AuthPayload holds a registered name and a JSON body. The token methods
 * all delegate to the Jwt, while getAuthorization rebuilds the original object on first use by
 * looking up the bean registered under the payload name and filling it from the JSON. verfy checks
 * the signature before the timeout.
 */
package com.jalderia.platform.atuh.jwt;

import com.jalderia.platform.atuh.AuthToken;
import com.jalderia.platform.atuh.AuthorizationObj;
import com.jalderia.platform.commons.Tools;
import com.jalderia.webapi.ApiException;

import java.util.Date;

import net.cyan.arachne.exts.jwt.Jwt;
import net.cyan.commons.util.json.JsonParser;

public class JwtApiToken implements AuthToken
{
    private Jwt<AuthPayload> jwt;

    /**
     * Filled lazily by getAuthorization and reused afterwards, so the bean lookup and JSON parse
     * run at most once per token while the field stays non-null.
     */
    private Object authorization;

    public JwtApiToken(Jwt<AuthPayload> jwt)
    {
        this.jwt = jwt;
    }

    /**
     * Overrides the interface default, so the seconds value goes straight to jwt.refresh instead
     * of being turned into a Date first.
     */
    @Override
    public String getToken(int expired) throws Exception
    {
        jwt.refresh(expired);
        return jwt.getToken();
    }

    @Override
    public String refreshToken(int expired) throws Exception
    {
        jwt.refresh(expired);
        return jwt.getToken();
    }

    @Override
    public String getToken(Date expired) throws Exception
    {
        jwt.refresh(expired);
        return jwt.getToken();
    }

    @Override
    public String refreshToken(Date expired) throws Exception
    {
        jwt.refresh(expired);
        return jwt.getToken();
    }

    @Override
    public String getName() throws Exception
    {
        return jwt.getPayload().getName();
    }

    @Override
    public Object getAuthorization() throws Exception
    {
        // A null cache triggers the rebuild; a parse failure leaves the bean assigned, so a later
        // call returns it without parsing again.
        if (authorization == null)
        {
            AuthPayload authPayload = jwt.getPayload();
            String name = authPayload.getName();
            String json = authPayload.getAuthentication();
            // The name is the @Authorization value written by JwtApiTokenGenerator, so it selects
            // the same bean type that was serialized.
            authorization = Tools.getBean(AuthorizationObj.class, name);
            JsonParser parser = new JsonParser(json);
            parser.parse(authorization);
        }

        return authorization;
    }

    @Override
    public void verfy() throws Exception
    {
        // The signature is checked first; failures are reported through ApiException.
        if (!jwt.verify())
            ApiException.tokenSignatureError();

        if (jwt.isTimeout())
            ApiException.tokenTimeout();
    }
}
