package com.jalderia.ods.attachment;

/**
 * TODO
 */
public class OdAttachmentItem
{
}
