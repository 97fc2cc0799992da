/*
 * Three named receive methods, with ordinals system 0, manual 1, outter 2.
 */
package com.jalderia.ods.exchange;

public enum ReceiveMethod
{
    system,
    manual,
    outter
}
