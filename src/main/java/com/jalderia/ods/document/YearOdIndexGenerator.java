/*
 * Index generator for the flow step classes of one year. getClasses builds them on first use: if
 * none are set, it creates the step D and step Q classes for year through OdSystemFlowDao. It then
 * stores them with setClasses, and later calls return the stored array. year must be set before
 * the first getClasses call, because changing it afterwards does not rebuild the classes.
 */
package com.jalderia.ods.document;

import com.jalderia.ods.flow.OdFlowStepD;
import com.jalderia.ods.flow.OdFlowStepQ;
import com.jalderia.ods.flow.OdSystemFlowDao;
import com.jalderia.platform.commons.IndexGenerator;

import net.cyan.commons.util.ExceptionUtils;

/**
 * 根据年份生成的索引
 *
 */
public class YearOdIndexGenerator extends IndexGenerator
{
    private int year;

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    @Override
    protected Class<?>[] getClasses()
    {
        // Null means the classes for this year have not been built yet.
        Class<?>[] classes = super.getClasses();

        if (classes == null)
        {
            try
            {
                Class<? extends OdFlowStepQ> classQ = OdSystemFlowDao.createStepQClass(year);
                Class<? extends OdFlowStepD> classD = OdSystemFlowDao.createStepDClass(year);
                classes = new Class[]{classD, classQ};
            }
            catch (Exception e)
            {
                // The exception is wrapped and thrown, so nothing is cached and the next call tries
                // again.
                throw ExceptionUtils.wrapException(e);
            }

            // Storing the array means later calls skip class creation.
            setClasses(classes);
        }

        return classes;
    }

    @Override
    public String getManager()
    {
        return super.getManager();
    }

    @Override
    public void setManager(String manager)
    {
        super.setManager(manager);
    }
}
