/*
 * Lists the two forwarding methods, each stored by its serialized value "0" or "1".
 */
package com.jalderia.oa.forwardrule.enums;

import net.cyan.commons.annotation.SerializedValue;

public enum ForwardWay
{
    @SerializedValue("0")
    NGINX,

    @SerializedValue("1")
    FRAME
}
