package com.jalderia.platform.ca;

import net.cyan.nest.annotation.ImplementedBy;

/**
 * 随机数生成
 *
 */
@ImplementedBy(BaseRandomGenerator.class)
public interface RandomGenerator
{
    /**
     * 生成随机数
     *
     * @return 随机数
     */
    String generate() throws Exception;
}
