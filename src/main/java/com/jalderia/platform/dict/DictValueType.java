/*
 * The three ways of identifying a dict value: by ID, by code or by name.
 */
package com.jalderia.platform.dict;

public enum DictValueType
{
    ID, CODE, NAME
}
