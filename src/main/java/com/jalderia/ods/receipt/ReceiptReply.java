package com.jalderia.ods.receipt;

/**
 * TODO
 */
public class ReceiptReply
{
}
