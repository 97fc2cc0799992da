package com.jalderia.ods.macro.collect;

/**
 * TODO
 */
public class MacroCollectInfo
{
}
