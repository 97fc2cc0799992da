/*
 * Four HTTP methods, persisted as their string values.
 */
package com.jalderia.platform.menu;

import net.cyan.thunwind.annotation.EnumValue;

@EnumValue(type = String.class)
public enum HttpMethod
{
    GET, POST, PUT, DELETE
}
