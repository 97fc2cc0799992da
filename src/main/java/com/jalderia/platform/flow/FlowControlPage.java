package com.jalderia.platform.flow;

/**
 * TODO
 */
public class FlowControlPage
{
}
