/*
 * Marks a user as inside or outside the organisation, with exactly two values.
 */
package com.jalderia.platform.organ;

/**
 * 用户类型，包括机关内和机关外两种
 *
 */
public enum  UserType
{
    in,out
}
