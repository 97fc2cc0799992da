/*
 * Ways a request is served: reverse proxy, browser redirect, or locally.
 */
package com.jalderia.distributed;

public enum DistributeMode
{
    PROXY, REDIRECT, SELF;
}
