/*
 * Single-method callback taking one string parameter; implementations may throw any exception.
 */
package com.jalderia.platform.commons.callback;

public interface Callback
{
    public void call(String parameter) throws Exception;
}
