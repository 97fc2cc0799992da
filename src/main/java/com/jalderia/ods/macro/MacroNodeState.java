/*
 * Node states; MacroFlowStartContext creates the first node as DEALING.
 */
package com.jalderia.ods.macro;

public enum MacroNodeState
{
    NOACCEPT,
    DEALING,
    DEALED,
    CANCELED
}
