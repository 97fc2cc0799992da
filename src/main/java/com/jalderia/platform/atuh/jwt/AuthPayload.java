/*
 * Serializable pair carried in a jwt: the @Authorization name of an authorization object and that
 * object as json, both held as plain strings.
 */
package com.jalderia.platform.atuh.jwt;

import java.io.Serializable;

/**
 * jwt的内容：授权对象的名称和授权对象的json
 */
public class AuthPayload implements Serializable
{
    /**
     * Fixed so that serialized payloads keep the same stream identity when the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1825304617728320215L;

    /**
     * 授权对象的名称，即@Authorization的value
     */
    private String name;

    private String authentication;

    public AuthPayload()
    {
    }

    public AuthPayload(String name, String authentication)
    {
        this.name = name;
        this.authentication = authentication;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAuthentication()
    {
        return authentication;
    }

    public void setAuthentication(String authentication)
    {
        this.authentication = authentication;
    }
}
