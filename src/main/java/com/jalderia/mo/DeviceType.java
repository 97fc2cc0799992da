/*
 * Names four mobile device kinds as plain enum constants.
 */
package com.jalderia.mo;

public enum DeviceType
{
    ANDROID,
    IPHONE,
    IPAD,
    IPADMIN
}
