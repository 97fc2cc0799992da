package com.jalderia.ods.macro;

/**
 * TODO
 */
public class MacroNode
{
}
