// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.test;

import java.lang.reflect.Method;

/**
 * Runs the {@link TestCase} methods of the class that calls {@link #run()}, on a new instance.
 */
public class TestRunner
{
    public static void run()
    {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        run(caller);
    }

    public static void run(Class<?> testClass)
    {
        try
        {
            Object test = testClass.getDeclaredConstructor().newInstance();
            for (Method method : testClass.getDeclaredMethods())
            {
                if (method.getAnnotation(TestCase.class) != null)
                {
                    method.setAccessible(true);
                    method.invoke(test);
                }
            }
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
