/*
 * Parses an address into administrative divisions by matching names level by level down the
 * division tree and returns the deepest match plus the remaining text.
 */
package com.jalderia.platform.addivision;

import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 行政区划相关的服务
 *
 */
public class AdDivisionService
{
    @Inject
    private AdDivisionDao dao;

    public AdDivisionDao getDao()
    {
        return dao;
    }

    /**
     * 省市县地址解析
     *
     * @param address 地址
     * @return 地址解析结果，包括行政区划和剩余地址
     * @throws Exception 地址解析异常
     */
    public AdDivisionAndAddress parseAddress(String address) throws Exception
    {
        boolean b;

        List<AdDivision> divisions = dao.getFirstLevelDivisions();
        AdDivision matchedDivision = null;

        // Each pass scans the current level and takes the first division whose name matches, then
        // descends to its children. For example, first-level "North" with child "Lake" and address
        // "NorthLake Road 5" match in turn and return Lake with " Road 5". The loop ends when a
        // pass finds no match.
        do
        {
            b = false;

            for (AdDivision division : divisions)
            {
                int n;
                if (matchedDivision == null)
                {
                    // At the first level the name must be a prefix of the address.
                    b = address.startsWith(division.getDivisionName());
                    n = 0;
                }
                else
                {
                    n = address.indexOf(division.getDivisionName());
                    // Deeper levels accept the name anywhere in the first ten characters. Text
                    // before the name is dropped together with it.
                    if (n >= 0 && n < 10)
                        b = true;
                }
                if (b)
                {
                    address = address.substring(n + division.getDivisionName().length());

                    divisions = division.getChildren();
                    matchedDivision = division;
                    break;
                }
            }
        }
        while (b);

        return new AdDivisionAndAddress(matchedDivision, address);
    }

    /**
     * 根据地址获取行政区划，如省市县
     *
     * @param address 地址
     * @return 行政区划
     * @throws Exception 数据库异常
     */
    public AdDivision getAdDivisionByAddress(String address) throws Exception
    {
        // Returns only the division, which is null when no first-level name prefixes the address.
        return parseAddress(address).getAdDivision();
    }

}
