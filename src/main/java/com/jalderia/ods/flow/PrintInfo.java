package com.jalderia.ods.flow;

/**
 * TODO
 */
public class PrintInfo
{
}
