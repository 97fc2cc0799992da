/*
 * Two plan directions, SEND and BACK; no behaviour is attached here.
 */
package com.jalderia.platform.flow;

public enum FlowPlanAction
{
    SEND,BACK
}
