/*
 * Declares an empty class with no fields or methods.
 */
package com.jalderia.platform.login;

public class SSOForwardPage
{
}
