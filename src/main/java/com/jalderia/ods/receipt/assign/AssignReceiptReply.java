package com.jalderia.ods.receipt.assign;

/**
 * TODO
 */
public class AssignReceiptReply
{
}
