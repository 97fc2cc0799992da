/*
 * Indexes a single persistent class by storing it as the one-element class array of
 * IndexGenerator.
 */
package com.jalderia.platform.commons;

/**
 * 公共的IndexGenerator，用于生成单个类的全文检索索引
 */
public class CommonIndexGenerator extends IndexGenerator
{
    /**
     * Returns null if no class was set, otherwise the first entry of the stored array.
     */
    public Class<?> getIndexClass()
    {
        Class<?>[] classes=getClasses();
        if(classes==null)
            return null;

        return classes[0];
    }

    /**
     * Wraps the class into a one-element varargs array.
     */
    public void setIndexClass(Class<?> indexClass)
    {
        setClasses(indexClass);
    }

    /**
     * This accessor and the ones below re-declare the protected IndexGenerator accessors as
     * public.
     */
    public String getManager()
    {
        return super.getManager();
    }

    public void setManager(String manager)
    {
        super.setManager(manager);
    }

    public boolean isParallel()
    {
        return super.isParallel();
    }

    public void setParallel(boolean parallel)
    {
        super.setParallel(parallel);
    }
}
