/*
 * Produces zero-padded serial numbers. getSerial asks WordNumberDao for the value of the named
 * serial under "od", the given department and the current year, then left-pads it with zeros.
 * getInstance returns the container bean.
 */
package com.jalderia.ods.document;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.wordnumber.WordNumberDao;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 公文交换管理的一些服务
 *
 */
public class OdService
{
    @Inject
    private static Provider<WordNumberDao> wordNumberDaoProvider;

    public static OdService getInstance()
            throws Exception
    {
        return Tools.getBean(OdService.class);
    }

    public String getSerial(String name, int length, Integer deptId) throws Exception
    {
        WordNumberDao dao = wordNumberDaoProvider.get();
        Integer value = dao.getSerialValue("od", deptId, DateUtils.getYear(), name);
        
        String serial = value.toString();
        // Example: value 7 with length 4 gives "0007"; a length of 0 or less leaves "7".
        if (length > 0)
            serial = StringUtils.leftPad(serial, length, '0');
        
        return serial;
    }
}
