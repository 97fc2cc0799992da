/*
 * Issues and parses HS256-signed tokens. generateToken reads the @Authorization name from the
 * object's class and serializes the object to JSON. It then signs both with the shared JwtUtils
 * key. parse rebuilds a Jwt from a token string with the same key, so both sides depend on
 * JwtUtils returning a stable key.
 */
package com.jalderia.platform.atuh.jwt;

import com.jalderia.platform.atuh.AuthToken;
import com.jalderia.platform.atuh.AuthTokenGenerator;
import com.jalderia.platform.atuh.Authorization;

import net.cyan.arachne.exts.jwt.Jwt;
import net.cyan.arachne.exts.jwt.JwtAlg;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.annotation.Injectable;

/**
 * Holds no state, so one shared instance serves every caller.
 */
@Injectable(singleton = true)
public class JwtApiTokenGenerator implements AuthTokenGenerator
{
    @Override
    public AuthToken generateToken(Object authorization) throws Exception
    {
        // A null authorization fails here with a NullPointerException from getClass.
        Class clazz = authorization.getClass();
        Authorization annotation = (Authorization) clazz.getAnnotation(Authorization.class);
        // Without the annotation there is no name under which JwtApiToken could later look up the
        // bean, so such objects are rejected.
        if (annotation == null)
            throw new IllegalArgumentException("authentication " + clazz.getName() + " has not annotation " + Authorization.class.getName());

        String name = annotation.value();
        String json = new JsonSerializer().serialize(authorization).toString();

        Jwt<AuthPayload> jwt = new Jwt<>(new AuthPayload(name, json), JwtAlg.HS256, JwtUtils.getKey());

        return new JwtApiToken(jwt);
    }

    @Override
    public AuthToken parse(String token) throws Exception
    {
        // Must use the same key as generateToken, or tokens issued earlier will not pass
        // verification.
        Jwt<AuthPayload> jwt = new Jwt<>(AuthPayload.class, token, JwtUtils.getKey());

        return new JwtApiToken(jwt);
    }
}
