package com.jalderia.ods.sendnumber;

/**
 * TODO
 */
public class SendNumberLog
{
}
