package com.jalderia.platform.atuh;

import net.cyan.nest.annotation.AnyType;

/**
 * 授权对象，实现类需标记 @Authorization 注解
 */
@AnyType
public interface AuthorizationObj
{
}
