package com.jalderia.ods.exchange.back;

/**
 * TODO
 */
public class BackReasonType
{
}
