package com.jalderia.ods.exchange;

/**
 * TODO
 */
public class ExchangeSendService
{
}
