/*
 * Enum holding a single constant, instance, and no behavior.
 */
package com.jalderia.platform.desktop;

public enum PlacardUpdate
{
    instance
}
