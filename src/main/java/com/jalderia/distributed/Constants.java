/*
 * Declares two string keys, each equal to its own name.
 */
package com.jalderia.distributed;

public interface Constants
{
    String NODE_SYN_S = "NODE_SYN_S";

    String NODE_SYN_B = "NODE_SYN_B";

}
