/*
 * Test harness that, when run through TestRunner from main, calls initTree with 0 on the injected
 * DeptCrud as its single test case.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.organ.DeptCrud;

import net.cyan.commons.test.TestCase;
import net.cyan.commons.test.TestRunner;
import net.cyan.nest.annotation.Inject;

@SuppressWarnings("UnusedDeclaration")
public class TreeInit
{
    @Inject
    private DeptCrud crud;

    @TestCase
    public void test() throws Exception
    {
        crud.initTree(0);
    }

    public static void main(String[] args)
    {
        TestRunner.run();
    }
}
