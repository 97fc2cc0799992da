/*
 * States of a macro flow instance; new instances start as NOTSTARTED.
 */
package com.jalderia.ods.macro;

public enum MacroFlowInstanceState
{
    UNCLOSED,

    CLOSED,

    CANCELED,

    NOTSTARTED,

    DELETED
}
