/*
 * Resolves the @DeptId annotation to the DeptIdFactory value factory for the level named in the
 * annotation.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.DeptId;

import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * @DeptId 的注入器
 *
 */
public class DeptIdInjector implements InjectAnnotationParser<DeptId>
{
    public ValueFactory parse(DeptId annotation)
    {
        return DeptIdFactory.getFactory(annotation.level());
    }
}
