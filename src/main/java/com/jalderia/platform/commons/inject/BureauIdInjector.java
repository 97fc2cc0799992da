/*
 * Resolves the @BureauId annotation to the DeptIdFactory value factory for level 1; the
 * annotation's own attributes are not read.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.BureauId;

import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * @BureauId 的注入器
 *
 */
public class BureauIdInjector implements InjectAnnotationParser<BureauId>
{
    public ValueFactory parse(BureauId annotation)
    {
        return DeptIdFactory.getFactory(1);
    }
}
