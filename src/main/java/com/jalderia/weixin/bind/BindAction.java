/*
 * Kinds of action recorded in a bind log: binding or unbinding.
 */
package com.jalderia.weixin.bind;

/**
 * 绑定用户动作
 *
 */
public enum BindAction
{
    BIND, UNBIND
}
