/*
 * Marker interface bundling Accept("*"), a JSON ContentType and Interface; FileUploadPage
 * implements it.
 */
package com.jalderia.in;

import net.cyan.arachne.annotation.Accept;
import net.cyan.arachne.annotation.ContentType;

@Accept("*")
@ContentType("application/json")
@Interface
public interface InterfacePage
{
}
