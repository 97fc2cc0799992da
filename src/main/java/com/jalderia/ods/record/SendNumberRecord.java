package com.jalderia.ods.record;

/**
 * TODO
 */
public class SendNumberRecord
{
}
