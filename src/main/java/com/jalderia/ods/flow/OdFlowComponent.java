package com.jalderia.ods.flow;

/**
 * TODO
 */
public interface OdFlowComponent
{
}
