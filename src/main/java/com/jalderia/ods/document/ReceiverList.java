package com.jalderia.ods.document;

/**
 * TODO
 */
public class ReceiverList
{
}
